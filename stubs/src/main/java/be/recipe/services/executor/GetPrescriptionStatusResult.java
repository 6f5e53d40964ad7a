/* Stand-in: a data type of the prescription server (README.md). */
package be.recipe.services.executor;

import java.io.Serializable;

public class GetPrescriptionStatusResult implements Serializable
{
	private String prescriptionStatus;

	public String getPrescriptionStatus()
	{
		return prescriptionStatus;
	}

	public void setPrescriptionStatus(String prescriptionStatus)
	{
		this.prescriptionStatus = prescriptionStatus;
	}
}
