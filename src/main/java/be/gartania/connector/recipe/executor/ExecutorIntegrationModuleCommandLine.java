/*
 * Runs one prescription-service operation for a pharmacy executor, chosen from the command-line
 * arguments, and prints the outcome to standard output. main first normalizes the arguments, then
 * walks an if/else chain keyed on the action name and the argument count. The first matching
 * branch calls either a module from getModule or the getData method of a newly built
 * ExecutorIntegrationModuleV4Impl, and hands the result to one of the print helpers. Each branch
 * prints a start banner and an end banner around its call, and input that matches no branch falls
 * through to showHelp. All output goes through the shared OUT stream.
 */
package be.gartania.connector.recipe.executor;

import be.gartania.connector.common.AbstractCommandLine;
import be.gartania.connector.recipe.domain.PrescriptionStatus;
import be.gartania.connector.recipe.executor.domain.GetPrescriptionForExecutorResult;
import be.recipe.services.core.Page;
import be.recipe.services.executor.GetOpenPrescriptionForExecutor;
import be.recipe.services.executor.GetPrescriptionStatusParam;
import be.recipe.services.executor.GetPrescriptionStatusResult;
import be.recipe.services.executor.ListNotificationsItem;
import be.recipe.services.executor.ListOpenPrescriptionsParam;
import be.recipe.services.executor.ListOpenPrescriptionsResult;
import be.recipe.services.executor.ListReservationsParam;
import be.recipe.services.executor.ListReservationsResult;
import be.recipe.services.executor.ListReservationsResultItem;
import be.recipe.services.executor.ListRidsHistoryParam;
import be.recipe.services.executor.ListRidsHistoryResult;
import be.recipe.services.executor.ListRidsHistoryResultItem;
import be.recipe.services.executor.ListRidsInProcessParam;
import be.recipe.services.executor.ListRidsInProcessResult;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.util.encoders.Base64;

/**
 * Command line version for the ExecutorIntegrationModule
 */
public class ExecutorIntegrationModuleCommandLine extends AbstractCommandLine
{
	/**
	 * Captured once when the class loads, so every helper writes to the stream that System.out
	 * held at that moment.
	 */
	private static final PrintStream OUT = System.out;

	/**
	 * Command-Line Main Function
	 * 
	 * @param args See showHelp
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception
	{
		// Runs the shared setup inherited from AbstractCommandLine before any branch builds or
		// calls a module.
		initializeSystem();

		// Turns each literal argument "null" into a Java null, so a caller can leave a positional
		// value empty. For example, "revokePrescription BEPPaabbccdd null" passes a null reason.
		for (int i = 0; i < args.length; i++)
			if (args[i].equals("null"))
				args[i] = null;

		/******* processing action, launching action *********/

		if (args.length == 3 && args[0].equals("getPrescription"))
		{
			// The third argument only labels these banners. The service call takes just the RID in
			// args[1], and printPrescriptionV4 adds the expiration date to the output.
			OUT.println("GetPrescription "+args[2]+" called - for more information look into the log file. ");
			printPrescriptionV4(getModule().getPrescription(args[1]));
			OUT.println("GetPrescription " +args[2]+" call ended. You can close the window.");
		}
		else if (args.length == 2 && args[0].equals("getPrescription"))
		{
			// This is the same service call as the three-argument form, but printPrescription
			// omits the expiration date.
			OUT.println("GetPrescription V1 called - for more information look into the log file. ");
			printPrescription(getModule().getPrescription(args[1]));
			OUT.println("GetPrescription V1 call ended. You can close the window.");
		}
		
		else if (args.length == 3 && args[0].equals("getPrescriptionsAndMarkAsDelivered"))
		{
			OUT.println("GetPrescriptionsAndMarkAsDelivered called - for more information look into the log file. ");
			// read the RIDs
			List<String> rids=readRIDs(args[1]);
			// Every line of the file counts as a RID, blank lines included, because readLines
			// keeps them all untrimmed.
			OUT.println(rids.size()+" RIDs read.");
			for(String rid:rids){
				// The # delimiters make stray spaces or carriage returns around a RID visible
				// before the service receives it.
				OUT.println("#"+rid+"#");
			}
			// The whole batch shares one module, while single actions each get a new one from
			// getModule. The third argument is required by the length check but is not read.
			ExecutorIntegrationModuleV4 module=getModule();
			// For each RID the prescription is fetched and printed first, and only then marked as
			// delivered. An exception from either call leaves main, so RIDs earlier in the file
			// stay marked and later RIDs are never touched.
			for(String rid:rids){
				OUT.println("Getting RID: "+rid);
				printPrescription(module.getPrescription(rid));
				OUT.println("Marking RID "+rid+" as delivered");
				module.markAsDelivered(rid);
				OUT.println("Prescription "+rid+" successfully marked as delivered");
			}
			
			OUT.println("GetPrescriptionsAndMarkAsDelivered call ended. You can close the window.");
		}
		else if (args.length == 2 && args[0].equals("markAsDelivered"))
		{
			OUT.println("markAsDelivered called - for more information look into the log file. ");

			// The success lines below print only when this call returns without throwing, because
			// any exception propagates out of main.
			getModule().markAsDelivered(args[1]);

			OUT.println("Prescription successfully marked as delivered");
			OUT.println("markAsDelivered call ended. You can close the window.");
		}

		else if (args.length == 2 && args[0].equals("markAsUndelivered"))
		{
			OUT.println("markAsUndelivered called - for more information look into the log file. ");

			getModule().markAsUndelivered(args[1]);

			OUT.println("Prescription successfully marked as undelivered");
			OUT.println("markAsUndelivered call ended. You can close the window.");
		}

		else if (args.length == 2 && args[0].equals("markAsArchived"))
		{
			OUT.println("markAsArchived called - for more information look into the log file. ");

			getModule().markAsArchived(args[1]);

			OUT.println("Prescription successfully marked as archived");
			OUT.println("markAsArchived call ended. You can close the window.");
		}

		else if (args.length == 4 && args[0].equals("createFeedback"))
		{
			OUT.println("createFeedback called - for more information look into the log file. ");

			// As showHelp describes, args[1] is the prescriber id and args[2] the RID. args[3] is
			// a file path, and loadFile supplies the file content that is sent as the feedback.
			getModule().createFeedback(args[1], args[2], loadFile(args[3]));

			OUT.println("Feedback sent successfully");
			OUT.println("createFeedback call ended. You can close the window.");
		}

		else if (args.length == 2 && args[0].equals("listNotifications"))
		{
			OUT.println("listNotifications called - for more information look into the log file. ");

			// Boolean.valueOf returns true only for "true", in any letter case. Any other text,
			// and a null produced by the "null" conversion, gives false.
			List<ListNotificationsItem> result = getModule().listNotifications(Boolean.valueOf(args[1]));

			// A null result and an empty list both print the same no-notification message.
			if (result == null || result.isEmpty())
				OUT.println("No pending notification.");
			else
			{
				int i = 0;
				for (ListNotificationsItem notification : result)
				{
					OUT.println("--------------------------------------------------");
					// The counter is pre-incremented inside the print, so notifications are
					// numbered from 1.
					OUT.println("Notification : " + ++i);
					OUT.println("Sent by : " + notification.getSentBy());
					OUT.println("Sent Date : " + notification.getSentDate());
					try
					{
						// The content bytes are turned into text with the platform default
						// charset.
						OUT.println("Content :\n" + new String(notification.getContent()));
					}
					catch (Throwable e)
					{
						// If printing one notification's content fails, the error is reported and
						// the loop goes on to the next notification.
						e.printStackTrace();
					}
				}
			}

			OUT.println("listNotifications call ended. You can close the window.");
		}

		else if (args.length == 3 && args[0].equals("revokePrescription"))
		{
			OUT.println("revokePrescription called - for more information look into the log file. ");

			// args[1] is the RID and args[2] the revocation reason.
			getModule().revokePrescription(args[1], args[2]);

			OUT.println("Prescription successfully revoked");
			OUT.println("revokePrescription call ended. You can close the window.");
		}
		
		else if (args.length == 2 && args[0].equals("getPrescriptionStatus"))
		{
			OUT.println("GetPrescriptionStatus called - for more information look into the log file. ");
			GetPrescriptionStatusParam param=new GetPrescriptionStatusParam();
			param.setRid(args[1]);
			// The status, open-list, in-process, history and reservation branches build
			// ExecutorIntegrationModuleV4Impl directly instead of going through getModule. The dev
			// property therefore has no effect on them.
			GetPrescriptionStatusResult result=new ExecutorIntegrationModuleV4Impl().getData(param);
			
			printPrescriptionStatus(args[1], result);
			OUT.println("GetPrescriptionStatus call ended. You can close the window.");
		}
		else if (args.length == 3 && args[0].equals("getOpenPrescriptionList"))
		{
			OUT.println("ListOpenPrescription called - for more information look into the log file. ");
			ListOpenPrescriptionsParam param=new ListOpenPrescriptionsParam();
			param.setPatientId(args[1]);
			Page page=new Page();
			// The page text is parsed as an int and then widened to BigInteger, so "2" becomes
			// page 2. Non-numeric text throws NumberFormatException before any service call is
			// made.
			page.setPageNumber(BigInteger.valueOf(Integer.parseInt(args[2])));
			param.setPage(page);
			ListOpenPrescriptionsResult result=new ExecutorIntegrationModuleV4Impl().getData(param);
			printOpenPrescriptionList(args[1], result);
			OUT.println("ListOpenPrescription call ended. You can close the window.");
		}
	
		else if (args.length == 1 && args[0].equals("getAllRidsInProcess"))
		{
			OUT.println("GetAllRidInProcess called - for more information look into the log file. ");
			// No fields are set on the parameter, so the request carries no filter.
			ListRidsInProcessParam param=new ListRidsInProcessParam();
			ListRidsInProcessResult result=new ExecutorIntegrationModuleV4Impl().getData(param);
			printListRidsInProcessResult(result);
			OUT.println("ListOpenPrescription call ended. You can close the window.");
		}
		else if (args.length == 3 && args[0].equals("listPrescriptionHistory"))
		{
			OUT.println("ListRidsHistory called - for more information look into the log file. ");
			ListRidsHistoryParam param=new ListRidsHistoryParam();
			// The patient id in args[1] is also reused as the header label in
			// printListRidsHistoryResult.
			param.setPatientId(args[1]);
			Page page=new Page();
			page.setPageNumber(BigInteger.valueOf(Integer.parseInt(args[2])));
			param.setPage(page);
			ListRidsHistoryResult result=new ExecutorIntegrationModuleV4Impl().getData(param);
			printListRidsHistoryResult(args[1], result);
			OUT.println("ListRidsHistory call ended. You can close the window.");
		}

		else if (args.length == 1 && args[0].equals("getAllReservations"))
		{
			OUT.println("getAllReservations called - for more information look into the log file. ");
			ListReservationsParam param=new ListReservationsParam();
			ListReservationsResult result=new ExecutorIntegrationModuleV4Impl().getData(param);
			printListReservationsResult(result);
			OUT.println("getAllReservations call ended. You can close the window.");
		}
		
		else if (args.length == 1 && args[0].equals("getPrescription"))
		{
			OUT.println("getPrescription called - for more information look into the log file. ");
			ListReservationsParam param=new ListReservationsParam();
			ListReservationsResult result=new ExecutorIntegrationModuleV4Impl().getData(param);
			printListReservationsResult(result);
			OUT.println("getAllReservations call ended. You can close the window.");
		}
		else
		{
			if (args.length > 0)
				OUT.println("ERROR : Invalid number of arguments");
			// With no arguments at all, only the usage text is printed, without the error line.
			showHelp();
		}
	}

	private static List<String> readRIDs(String filename) throws IOException{
		// Reads one list element per line with the platform default charset. Lines are returned
		// as-is, without trimming or skipping blanks.
		return FileUtils.readLines(new File(filename));
	}

	/**
	 * Prints the retrieved prescription's fields. The encryption key and sealed content are
	 * Base64-encoded for display, while the prescription bytes are printed as text in the default
	 * charset.
	 */
	private static void printPrescription(GetPrescriptionForExecutorResult gpr)
	{
		OUT.println("Prescription successfully retrieved : " + gpr.getRid());
		OUT.println("KeyID : " + gpr.getEncryptionKeyId());
		OUT.println("PrescriptionType : " + gpr.getPrescriptionType());
		OUT.println("Timestamp (RFC3161) : " + gpr.getTimestampingId());
		// A missing creation date prints "null" instead of throwing.
		OUT.println("CreationDate : " + (gpr.getCreationDate() != null ? gpr.getCreationDate().getTime() : null));
		OUT.println("Prescriber :" + gpr.getPrescriberId());
		OUT.println("Patient :" + gpr.getPatientId());
		OUT.println("Feedback Allowed :" + gpr.isFeedbackAllowed());
		OUT.println("Key :" + new String(Base64.encode(gpr.getEncryptionKey())));
		OUT.println("Sealed Content :" + new String(Base64.encode(gpr.getSealedContent())));
		OUT.println("Clear Content :");
		OUT.println(new String(gpr.getPrescription()));
		OUT.println("Insurability :");
		OUT.println(gpr.getInsurabilityResponse());

	}
	
	/**
	 * Prints the same fields as printPrescription and then the expiration date. The date line
	 * appears only when both the value and its getTime() result are non-null; otherwise just the
	 * heading is printed.
	 */
	private static void printPrescriptionV4(GetPrescriptionForExecutorResult gpr)
	{
		OUT.println("Prescription successfully retrieved : " + gpr.getRid());
		OUT.println("KeyID : " + gpr.getEncryptionKeyId());
		OUT.println("PrescriptionType : " + gpr.getPrescriptionType());
		OUT.println("Timestamp (RFC3161) : " + gpr.getTimestampingId());
		OUT.println("CreationDate : " + (gpr.getCreationDate() != null ? gpr.getCreationDate().getTime() : null));
		OUT.println("Prescriber :" + gpr.getPrescriberId());
		OUT.println("Patient :" + gpr.getPatientId());
		OUT.println("Feedback Allowed :" + gpr.isFeedbackAllowed());
		OUT.println("Key :" + new String(Base64.encode(gpr.getEncryptionKey())));
		OUT.println("Sealed Content :" + new String(Base64.encode(gpr.getSealedContent())));
		OUT.println("Clear Content :");
		OUT.println(new String(gpr.getPrescription()));
		OUT.println("Insurability :");
		OUT.println(gpr.getInsurabilityResponse());
		OUT.println("Expiration date :");
		// The pattern gives a two-digit day, a two-digit month and a four-digit year, separated by
		// hyphens.
		DateFormat df=new SimpleDateFormat("dd-MM-yyyy");
		if(gpr.getExpirationDate()!=null && gpr.getExpirationDate().getTime()!=null)
			OUT.println(df.format(gpr.getExpirationDate().getTime()));
	}
	
	private static void printPrescriptionStatus(String rid, GetPrescriptionStatusResult result){
		// Prints the status exactly as the result returns it, next to the RID that was queried.
		OUT.println("Prescription status for "+rid+" : "+result.getPrescriptionStatus());
	}
	
	/**
	 * Prints each history item's RID with the status returned by the service. niss is used only in
	 * the header line.
	 */
	private static void printListRidsHistoryResult(String niss, ListRidsHistoryResult result){
		OUT.println("ListOpenPrescription for "+niss);
		for(ListRidsHistoryResultItem rp:result.getItems()){
			OUT.println("Prescription: rid : "+rp.getRid()+" Status: "+rp.getPrescriptionStatus());
		}
		
	}
	/**
	 * Prints only the RID of each reservation, one line per item.
	 */
	private static void printListReservationsResult(ListReservationsResult result){
		for(ListReservationsResultItem rp:result.getItems()){
			OUT.println("Reservation: "+rp.getRid());
		}
		
	}
	/**
	 * Items without an expiration date show "unknown". The status column shows the constant
	 * NotDelivered for every item; it is not read from the service result.
	 */
	private static void printOpenPrescriptionList(String niss, ListOpenPrescriptionsResult result){
		DateFormat df=new SimpleDateFormat("dd-MM-yyyy");
		OUT.println("ListOpenPrescription for "+niss);
		for(GetOpenPrescriptionForExecutor gp:result.getPrescriptions()){
			String dateString="unknown";
			if(gp.getExpirationDate()!=null && gp.getExpirationDate().getTime()!=null)
				dateString=df.format(gp.getExpirationDate().getTime());
			OUT.println("Prescription: rid : "+gp.getRid()+" ExpirationDate : "+dateString+" : Prescriber: "+gp.getPrescriberId()+" Status: "+PrescriptionStatus.NotDelivered);
		}
	}
	
	/**
	 * The result carries only RID strings, so each one is printed with the constant InProcess
	 * status.
	 */
	private static void printListRidsInProcessResult(ListRidsInProcessResult result){
		OUT.println("ListRidsInProcessResult");
		for(String rid:result.getRids()){
			OUT.println(rid+" status: "+PrescriptionStatus.InProcess);
		}
	}
	
	/**
	 * Picks the implementation from the dev system property. Only the exact string "true" selects
	 * the dev module; an absent property or any other value gives the standard module.
	 * initializeSystem runs again on every call.
	 */
	private static ExecutorIntegrationModuleV4 initModule()
            throws Exception
    {
        initializeSystem();
        if ("true".equals(System.getProperty("dev")))
        {
            OUT.println("Using a V4Dev module");
            return new ExecutorIntegrationModuleDevV4Impl();
        }
        else
        {
            return new ExecutorIntegrationModuleV4Impl();
        }
    }

    /**
     * Returns a new module on every call by delegating to initModule; nothing is cached between
     * calls.
     */
    private static ExecutorIntegrationModuleV4 getModule()
            throws Exception
    {
        return initModule();
    }

	/**
	 * Prints the action list and the two -D options, config and session, which go before the class
	 * name on the java command line.
	 */
	private static void showHelp()
	{
		OUT.println("Usage :  java <classpath> <-Doption1=option2> "
				+ ExecutorIntegrationModuleCommandLine.class.getName() + " [action] <arg1>...");
		OUT.println("");
		OUT.println("------------ Action available ------------");

		OUT.println(" getPrescription <arg1> <arg2>");
		OUT.println("	  arg1 : RID");
		OUT.println("  ex : getPrescription BEPPabcdefgh V3");
		OUT.println("");
		OUT.println(" markAsDelivered <arg1> <arg2>");
		OUT.println("	  arg1 : RID");
		OUT.println("  ex : markAsDelivered BEPPabcdefgh V3");
		OUT.println("");
		OUT.println(" markAsUndelivered <arg1> <arg2>");
		OUT.println("	  arg1 : RID");
		OUT.println("  ex : markAsUndelivered BEPPabcdefgh V3");
		OUT.println("");
		OUT.println(" markAsArchived <arg1> <arg2>");
		OUT.println("	  arg1 : RID");
		OUT.println("  ex : markAsArchived BEPPabcdefgh V3");
		OUT.println("");
		OUT.println(" createFeedback <arg1> <arg2> <arg3> <arg4>");
		OUT.println("	  arg1 : PrescriberId");
		OUT.println("	  arg2 : RID");
		OUT.println("	  arg3 : path to the feedback XML file");
		OUT.println("  ex : createFeedback 10000000000 BEPPabcdefgh feedback.xml V3");
		OUT.println("");
		OUT.println(" listNotifications <arg1> <arg2>");
		OUT.println("	  arg1 : read flag");
		OUT.println("  ex : listNotifications true V3");
		OUT.println("");
		OUT.println(" revokePrescription <arg1> <arg2> <arg3>");
		OUT.println("	  arg1 : RID");
		OUT.println("	  arg2 : reason");
		OUT.println("  ex : revokePrescription BEPPaabbccdd no_reason V3");
		OUT.println("");
		OUT.println(" getPrescriptionStatus <arg1>");
		OUT.println("	  arg1 : RID");
		OUT.println("  ex : getPrescriptionStatus BEPPabcdefgh");
		OUT.println("");
		OUT.println(" getOpenPrescriptionList <arg1> <arg2> <arg3> ");
		OUT.println("	  arg1 : NISS");
		OUT.println("	  arg2 : page");
		OUT.println("  ex : getOpenPrescriptionList 90010100000  2019 2");
		OUT.println("");
		OUT.println(" getAllRidsInProcess");
		OUT.println("  ex : getAllRidsInProcess");
		OUT.println("");
		OUT.println(" ListRidsHistory <arg1> <arg2> <arg3>");
		OUT.println("	  arg1 : NISS");
		OUT.println("	  arg2 : page");
		OUT.println("  ex : listPrescriptionHistory 90010100000 2");
		OUT.println("");
		OUT.println(" ListReservations");
		OUT.println("  ex : getAllReservations");
		OUT.println("");
		OUT.println("");
		OUT.println("-------------- OPTIONS ------------");
		OUT.println(" -Dconfig=<path to the config file> : specified a config file");
		OUT.println(" -Dsession=<path to Xml session file> : specify a session");
		OUT.println("");
	}
}
