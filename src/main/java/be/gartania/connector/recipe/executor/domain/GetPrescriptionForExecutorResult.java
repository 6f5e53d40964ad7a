/*
 * Bundles one prescription as fetched by an executor: the server's sealed object, the AES key
 * bytes that opened it, and the decrypted content. The metadata getters read through to the sealed
 * object. getEncryptionKey and getPrescription return the stored arrays themselves rather than
 * copies, so any change made to them shows through.
 */
package be.gartania.connector.recipe.executor.domain;

import be.recipe.services.executor.GetOpenPrescriptionForExecutor;

import java.util.Calendar;

/**
 * A prescription as the server sent it, with its key and its decrypted content.
 */
public class GetPrescriptionForExecutorResult
{
	private final GetOpenPrescriptionForExecutor sealed;

	private final byte[] encryptionKey;

	private final byte[] prescription;

	public GetPrescriptionForExecutorResult(GetOpenPrescriptionForExecutor sealed, byte[] encryptionKey, byte[] prescription)
	{
		this.sealed = sealed;
		this.encryptionKey = encryptionKey;
		this.prescription = prescription;
	}

	public String getRid()
	{
		return sealed.getRid();
	}

	public String getEncryptionKeyId()
	{
		return sealed.getEncryptionKeyId();
	}

	public String getPrescriptionType()
	{
		return sealed.getPrescriptionType();
	}

	public String getTimestampingId()
	{
		return sealed.getTimestampingId();
	}

	public Calendar getCreationDate()
	{
		return sealed.getCreationDate();
	}

	public Calendar getExpirationDate()
	{
		return sealed.getExpirationDate();
	}

	public String getPrescriberId()
	{
		return sealed.getPrescriberId();
	}

	public String getPatientId()
	{
		return sealed.getPatientId();
	}

	public boolean isFeedbackAllowed()
	{
		return sealed.isFeedbackAllowed();
	}

	public String getInsurabilityResponse()
	{
		return sealed.getInsurabilityResponse();
	}

	/**
	 * These are still the encrypted bytes; getPrescription gives the same content decrypted.
	 */
	public byte[] getSealedContent()
	{
		return sealed.getSealedContent();
	}

	public byte[] getEncryptionKey()
	{
		return encryptionKey;
	}

	public byte[] getPrescription()
	{
		return prescription;
	}
}
