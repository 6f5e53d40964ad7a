/* Stand-in: a data type of the prescription server (README.md). */
package be.recipe.services.executor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListRidsInProcessResult implements Serializable
{
	private final List<String> rids = new ArrayList<>();

	public List<String> getRids()
	{
		return rids;
	}
}
