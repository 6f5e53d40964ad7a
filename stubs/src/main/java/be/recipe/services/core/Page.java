/* Stand-in: a data type of the prescription server (README.md). */
package be.recipe.services.core;

import java.io.Serializable;
import java.math.BigInteger;

public class Page implements Serializable
{
	private BigInteger pageNumber;

	public BigInteger getPageNumber()
	{
		return pageNumber;
	}

	public void setPageNumber(BigInteger pageNumber)
	{
		this.pageNumber = pageNumber;
	}
}
