/* Stand-in: a data type of the prescription server (README.md). */
package be.recipe.services.executor;

import java.io.Serializable;

public class ListRidsHistoryResultItem implements Serializable
{
	private String rid;

	private String prescriptionStatus;

	public String getRid()
	{
		return rid;
	}

	public void setRid(String rid)
	{
		this.rid = rid;
	}

	public String getPrescriptionStatus()
	{
		return prescriptionStatus;
	}

	public void setPrescriptionStatus(String prescriptionStatus)
	{
		this.prescriptionStatus = prescriptionStatus;
	}
}
