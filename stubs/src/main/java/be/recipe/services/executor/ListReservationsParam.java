/* Stand-in: a data type of the prescription server (README.md). */
package be.recipe.services.executor;

import java.io.Serializable;

public class ListReservationsParam implements Serializable
{
}
