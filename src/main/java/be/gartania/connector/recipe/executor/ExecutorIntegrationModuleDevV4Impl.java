package be.gartania.connector.recipe.executor;

/**
 * The module that calls the dev endpoint, "endpoint.executor.dev".
 */
public class ExecutorIntegrationModuleDevV4Impl extends ExecutorIntegrationModuleV4Impl
{
	/**
	 * Only the base URL differs. Operation names are appended to it, so it ends with "/".
	 */
	@Override
	protected String getEndpoint()
	{
		return System.getProperty("endpoint.executor.dev");
	}
}
