/* Stand-in: a data type of the prescription server (README.md). */
package be.recipe.services.executor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListOpenPrescriptionsResult implements Serializable
{
	private final List<GetOpenPrescriptionForExecutor> prescriptions = new ArrayList<>();

	public List<GetOpenPrescriptionForExecutor> getPrescriptions()
	{
		return prescriptions;
	}
}
