/* Stand-in: a data type of the prescription server (README.md). */
package be.recipe.services.executor;

import java.io.Serializable;
import java.util.Date;

public class ListNotificationsItem implements Serializable
{
	private String sentBy;

	private Date sentDate;

	private byte[] content;

	public String getSentBy()
	{
		return sentBy;
	}

	public void setSentBy(String sentBy)
	{
		this.sentBy = sentBy;
	}

	public Date getSentDate()
	{
		return sentDate;
	}

	public void setSentDate(Date sentDate)
	{
		this.sentDate = sentDate;
	}

	public byte[] getContent()
	{
		return content;
	}

	public void setContent(byte[] content)
	{
		this.content = content;
	}
}
