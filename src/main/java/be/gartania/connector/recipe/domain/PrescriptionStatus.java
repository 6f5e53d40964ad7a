/*
 * Two enum constants whose names match status strings the prescription server reports.
 */
package be.gartania.connector.recipe.domain;

public enum PrescriptionStatus
{
	NotDelivered, InProcess
}
