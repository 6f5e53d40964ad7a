/*
 * Carries out each executor call as one HTTP POST to the endpoint URL with the operation name
 * appended. call sends the arguments as one Java-serialized Object[], adds the session's executor
 * id as the Executor header, and reads back one serialized object that is either the result or an
 * exception to rethrow. getPrescription chains two such calls, first for the sealed prescription
 * and then for its AES key, and decrypts locally. Subclasses change only getEndpoint, which is
 * read on every call, so the system properties must be loaded before any call.
 */
package be.gartania.connector.recipe.executor;

import be.gartania.connector.recipe.executor.domain.GetPrescriptionForExecutorResult;
import be.recipe.services.executor.GetOpenPrescriptionForExecutor;
import be.recipe.services.executor.GetPrescriptionStatusParam;
import be.recipe.services.executor.GetPrescriptionStatusResult;
import be.recipe.services.executor.ListNotificationsItem;
import be.recipe.services.executor.ListOpenPrescriptionsParam;
import be.recipe.services.executor.ListOpenPrescriptionsResult;
import be.recipe.services.executor.ListReservationsParam;
import be.recipe.services.executor.ListReservationsResult;
import be.recipe.services.executor.ListRidsHistoryParam;
import be.recipe.services.executor.ListRidsHistoryResult;
import be.recipe.services.executor.ListRidsInProcessParam;
import be.recipe.services.executor.ListRidsInProcessResult;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Calls the prescription server at the system property "endpoint.executor", as the executor
 * "executor.id" of the session.
 */
public class ExecutorIntegrationModuleV4Impl implements ExecutorIntegrationModuleV4
{
	/**
	 * Read anew on each call; the operation name is appended directly, so the value must end with
	 * a separator, as "/executor/" becomes "/executor/getPrescription".
	 */
	protected String getEndpoint()
	{
		return System.getProperty("endpoint.executor");
	}

	/**
	 * Posts the arguments, serialized, to the operation and gives back its result, or throws the
	 * exception that the server threw.
	 */
	private Object call(String operation, Object... args) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(getEndpoint() + operation).openConnection();
		connection.setDoOutput(true);
		String executor = System.getProperty("executor.id");
		// Without executor.id the header is left out, and the tests expect the server to refuse
		// such a call with a SecurityException.
		if (executor != null)
			connection.setRequestProperty("Executor", executor);
		// Closing the output stream finishes the request body before the response is read; because
		// of varargs, even a single argument is sent inside an Object[].
		try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream()))
		{
			out.writeObject(args);
		}
		// getInputStream sends the request and waits for the reply; a failure on the server
		// arrives here as a serialized exception object rather than as an HTTP error.
		try (ObjectInputStream in = new ObjectInputStream(connection.getInputStream()))
		{
			Object result = in.readObject();
			// The exception is thrown as received, so callers see the server's own type, e.g.
			// IllegalArgumentException for an unknown RID.
			if (result instanceof Exception)
				throw (Exception) result;
			return result;
		}
	}

	public GetPrescriptionForExecutorResult getPrescription(String rid) throws Exception
	{
		// The first call returns the prescription with its content still encrypted and only an id
		// for its key; the second call fetches the raw key bytes for that id.
		GetOpenPrescriptionForExecutor sealed = (GetOpenPrescriptionForExecutor) call("getPrescription", rid);
		byte[] key = (byte[]) call("getKey", sealed.getEncryptionKeyId());
		// "AES" alone leaves the mode and padding to the provider's default, which has to match
		// the way the content was encrypted.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		// The sealed object, the key and the plain bytes are kept together, so callers can read
		// both the metadata and the clear content.
		return new GetPrescriptionForExecutorResult(sealed, key, cipher.doFinal(sealed.getSealedContent()));
	}

	public void markAsDelivered(String rid) throws Exception
	{
		call("markAsDelivered", rid);
	}

	public void markAsUndelivered(String rid) throws Exception
	{
		call("markAsUndelivered", rid);
	}

	public void markAsArchived(String rid) throws Exception
	{
		call("markAsArchived", rid);
	}

	public void createFeedback(String prescriberId, String rid, byte[] content) throws Exception
	{
		call("createFeedback", prescriberId, rid, content);
	}

	/**
	 * The cast is unchecked; an item of the wrong type would only fail where it is used.
	 */
	@SuppressWarnings("unchecked")
	public List<ListNotificationsItem> listNotifications(boolean readFlag) throws Exception
	{
		return (List<ListNotificationsItem>) call("listNotifications", readFlag);
	}

	public void revokePrescription(String rid, String reason) throws Exception
	{
		call("revokePrescription", rid, reason);
	}

	/**
	 * Each getData overload picks the operation from the type of its parameter and casts the
	 * server's reply to the matching result type.
	 */
	public GetPrescriptionStatusResult getData(GetPrescriptionStatusParam param) throws Exception
	{
		return (GetPrescriptionStatusResult) call("getPrescriptionStatus", param);
	}

	public ListOpenPrescriptionsResult getData(ListOpenPrescriptionsParam param) throws Exception
	{
		return (ListOpenPrescriptionsResult) call("listOpenPrescriptions", param);
	}

	public ListRidsInProcessResult getData(ListRidsInProcessParam param) throws Exception
	{
		return (ListRidsInProcessResult) call("listRidsInProcess", param);
	}

	public ListRidsHistoryResult getData(ListRidsHistoryParam param) throws Exception
	{
		return (ListRidsHistoryResult) call("listRidsHistory", param);
	}

	public ListReservationsResult getData(ListReservationsParam param) throws Exception
	{
		return (ListReservationsResult) call("listReservations", param);
	}
}
