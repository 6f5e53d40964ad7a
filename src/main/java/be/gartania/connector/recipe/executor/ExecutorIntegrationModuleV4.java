/*
 * Declares the calls an executor makes to the prescription server, most of them keyed by a
 * prescription RID and each free to throw whatever the server or the transport raises.
 */
package be.gartania.connector.recipe.executor;

import be.gartania.connector.recipe.executor.domain.GetPrescriptionForExecutorResult;
import be.recipe.services.executor.ListNotificationsItem;

import java.util.List;

/**
 * What an executor asks of the prescription server.
 */
public interface ExecutorIntegrationModuleV4
{
	GetPrescriptionForExecutorResult getPrescription(String rid) throws Exception;

	void markAsDelivered(String rid) throws Exception;

	void markAsUndelivered(String rid) throws Exception;

	void markAsArchived(String rid) throws Exception;

	void createFeedback(String prescriberId, String rid, byte[] content) throws Exception;

	List<ListNotificationsItem> listNotifications(boolean readFlag) throws Exception;

	void revokePrescription(String rid, String reason) throws Exception;
}
