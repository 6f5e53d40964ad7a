/* Stand-in: a data type of the prescription server (README.md). */
package be.recipe.services.executor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListRidsHistoryResult implements Serializable
{
	private final List<ListRidsHistoryResultItem> items = new ArrayList<>();

	public List<ListRidsHistoryResultItem> getItems()
	{
		return items;
	}
}
