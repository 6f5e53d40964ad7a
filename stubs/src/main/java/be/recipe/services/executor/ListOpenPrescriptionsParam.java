/* Stand-in: a data type of the prescription server (README.md). */
package be.recipe.services.executor;

import be.recipe.services.core.Page;

import java.io.Serializable;

public class ListOpenPrescriptionsParam implements Serializable
{
	private String patientId;

	private Page page;

	public String getPatientId()
	{
		return patientId;
	}

	public void setPatientId(String patientId)
	{
		this.patientId = patientId;
	}

	public Page getPage()
	{
		return page;
	}

	public void setPage(Page page)
	{
		this.page = page;
	}
}
