/* Stand-in: a data type of the prescription server (README.md). */
package be.recipe.services.executor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListReservationsResult implements Serializable
{
	private final List<ListReservationsResultItem> items = new ArrayList<>();

	public List<ListReservationsResultItem> getItems()
	{
		return items;
	}
}
