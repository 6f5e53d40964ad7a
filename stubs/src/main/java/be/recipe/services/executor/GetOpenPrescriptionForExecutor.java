/* Stand-in: a data type of the prescription server (README.md). */
package be.recipe.services.executor;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A prescription as the server sends it: its content sealed, its key named by encryptionKeyId.
 */
public class GetOpenPrescriptionForExecutor implements Serializable
{
	private String rid;

	private String patientId;

	private String prescriberId;

	private String prescriptionType;

	private Calendar creationDate;

	private Calendar expirationDate;

	private String encryptionKeyId;

	private byte[] sealedContent;

	private boolean feedbackAllowed;

	private String timestampingId;

	private String insurabilityResponse;

	public String getRid()
	{
		return rid;
	}

	public void setRid(String rid)
	{
		this.rid = rid;
	}

	public String getPatientId()
	{
		return patientId;
	}

	public void setPatientId(String patientId)
	{
		this.patientId = patientId;
	}

	public String getPrescriberId()
	{
		return prescriberId;
	}

	public void setPrescriberId(String prescriberId)
	{
		this.prescriberId = prescriberId;
	}

	public String getPrescriptionType()
	{
		return prescriptionType;
	}

	public void setPrescriptionType(String prescriptionType)
	{
		this.prescriptionType = prescriptionType;
	}

	public Calendar getCreationDate()
	{
		return creationDate;
	}

	public void setCreationDate(Calendar creationDate)
	{
		this.creationDate = creationDate;
	}

	public Calendar getExpirationDate()
	{
		return expirationDate;
	}

	public void setExpirationDate(Calendar expirationDate)
	{
		this.expirationDate = expirationDate;
	}

	public String getEncryptionKeyId()
	{
		return encryptionKeyId;
	}

	public void setEncryptionKeyId(String encryptionKeyId)
	{
		this.encryptionKeyId = encryptionKeyId;
	}

	public byte[] getSealedContent()
	{
		return sealedContent;
	}

	public void setSealedContent(byte[] sealedContent)
	{
		this.sealedContent = sealedContent;
	}

	public boolean isFeedbackAllowed()
	{
		return feedbackAllowed;
	}

	public void setFeedbackAllowed(boolean feedbackAllowed)
	{
		this.feedbackAllowed = feedbackAllowed;
	}

	public String getTimestampingId()
	{
		return timestampingId;
	}

	public void setTimestampingId(String timestampingId)
	{
		this.timestampingId = timestampingId;
	}

	public String getInsurabilityResponse()
	{
		return insurabilityResponse;
	}

	public void setInsurabilityResponse(String insurabilityResponse)
	{
		this.insurabilityResponse = insurabilityResponse;
	}
}
