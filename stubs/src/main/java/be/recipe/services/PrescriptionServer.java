/*
 * Stand-in for the prescription server, written for this project (README.md): state in memory, loaded
 * from a data folder; a serialized Object[] of arguments in, the serialized result or exception out.
 */
package be.recipe.services;

import be.recipe.services.core.Page;
import be.recipe.services.executor.*;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.*;
import java.util.*;

import javax.crypto.*;

public class PrescriptionServer implements HttpHandler
{
	private static final int PAGE_SIZE = 10;

	private final File folder;

	/** The data of each prescription by RID, with its "status" and the "holder" of InProcess. */
	private final Map<String, Properties> records = new HashMap<>();

	/** The sealed prescriptions, in RID order. */
	private final Map<String, GetOpenPrescriptionForExecutor> prescriptions = new TreeMap<>();

	private final Map<String, SecretKey> keys = new HashMap<>();

	private final List<Properties> notifications = new ArrayList<>();

	/**
	 * Usage: PrescriptionServer <data folder> <port>
	 */
	public static void main(String[] args) throws Exception
	{
		start(new File(args[0]), Integer.parseInt(args[1]));
	}

	/**
	 * Starts the server on the loopback address; port 0 takes a free port.
	 */
	public static HttpServer start(File folder, int port) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new PrescriptionServer(folder));
		server.start();
		System.out.println("Prescription server stand-in listening on port " + server.getAddress().getPort());
		return server;
	}

	private PrescriptionServer(File folder) throws Exception
	{
		this.folder = folder;
		File[] files = folder.listFiles();
		Arrays.sort(files);
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		for (File file : files)
		{
			String name = file.getName();
			if (name.endsWith(".notification"))
				notifications.add(load(file));
			else if (name.endsWith(".properties"))
			{
				String rid = name.substring(0, name.length() - ".properties".length());
				Properties record = load(file);
				record.setProperty("status", "NotDelivered");
				records.put(rid, record);
				String keyId = UUID.randomUUID().toString();
				keys.put(keyId, generator.generateKey());
				Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.ENCRYPT_MODE, keys.get(keyId));
				GetOpenPrescriptionForExecutor prescription = new GetOpenPrescriptionForExecutor();
				prescription.setRid(rid);
				prescription.setPatientId(record.getProperty("patient"));
				prescription.setPrescriberId(record.getProperty("prescriber"));
				prescription.setPrescriptionType(record.getProperty("type"));
				prescription.setCreationDate(calendar(record.getProperty("created")));
				prescription.setExpirationDate(calendar(record.getProperty("expires")));
				prescription.setFeedbackAllowed(Boolean.parseBoolean(record.getProperty("feedbackAllowed")));
				prescription.setTimestampingId(record.getProperty("timestamp"));
				prescription.setInsurabilityResponse(record.getProperty("insurability"));
				prescription.setEncryptionKeyId(keyId);
				prescription.setSealedContent(cipher.doFinal(record.getProperty("content").getBytes(StandardCharsets.UTF_8)));
				prescriptions.put(rid, prescription);
			}
		}
		notifications.sort(Comparator.comparing(notification -> notification.getProperty("sentDate")));
	}

	private static Properties load(File file) throws IOException
	{
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(file.toPath()))
		{
			properties.load(reader);
		}
		return properties;
	}

	private static Calendar calendar(String date)
	{
		return date == null ? null : GregorianCalendar.from(LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()));
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String executor = exchange.getRequestHeaders().getFirst("Executor");
		Object[] args = null;
		Object result;
		try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody()))
		{
			args = (Object[]) in.readObject();
			result = answer(path.substring(path.lastIndexOf('/') + 1), executor, args);
		}
		catch (Exception e)
		{
			result = e;
		}
		System.out.println(executor + " " + path + " " + Arrays.toString(args) + (result instanceof Exception ? " refused: " + result : ""));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(result);
		}
		exchange.sendResponseHeaders(200, bytes.size());
		exchange.getResponseBody().write(bytes.toByteArray());
		exchange.close();
	}

	private Object answer(String operation, String executor, Object[] args) throws Exception
	{
		if (executor == null)
			throw new SecurityException("No session: the call names no executor");
		switch (operation)
		{
			case "getPrescription":
				Properties record = record(args[0]);
				if ("NotDelivered".equals(record.getProperty("status")))
				{
					record.setProperty("status", "InProcess");
					record.setProperty("holder", executor);
				}
				return prescriptions.get(args[0]);
			case "getKey":
				SecretKey key = keys.get(args[0]);
				if (key == null)
					throw new IllegalArgumentException("Unknown key id: " + args[0]);
				return key.getEncoded();
			case "markAsDelivered":
				return setStatus(args[0], "Delivered");
			case "markAsUndelivered":
				return setStatus(args[0], "NotDelivered");
			case "markAsArchived":
				return setStatus(args[0], "Archived");
			case "revokePrescription":
				return setStatus(args[0], "Revoked");
			case "createFeedback":
				if (!Boolean.parseBoolean(record(args[1]).getProperty("feedbackAllowed")))
					throw new IllegalStateException("Feedback is not allowed on " + args[1]);
				try (OutputStream out = new FileOutputStream(new File(folder, args[1] + ".feedback"), true))
				{
					out.write((args[0] + "\n").getBytes(StandardCharsets.UTF_8));
					out.write((byte[]) args[2]);
					out.write('\n');
				}
				return null;
			case "listNotifications":
				return listNotifications(executor, (Boolean) args[0]);
			case "getPrescriptionStatus":
				GetPrescriptionStatusResult statusResult = new GetPrescriptionStatusResult();
				statusResult.setPrescriptionStatus(record(((GetPrescriptionStatusParam) args[0]).getRid()).getProperty("status"));
				return statusResult;
			case "listOpenPrescriptions":
				ListOpenPrescriptionsParam open = (ListOpenPrescriptionsParam) args[0];
				ListOpenPrescriptionsResult openResult = new ListOpenPrescriptionsResult();
				openResult.getPrescriptions().addAll(page(open.getPatientId(), "NotDelivered", open.getPage()));
				return openResult;
			case "listRidsHistory":
				ListRidsHistoryParam history = (ListRidsHistoryParam) args[0];
				ListRidsHistoryResult historyResult = new ListRidsHistoryResult();
				for (GetOpenPrescriptionForExecutor prescription : page(history.getPatientId(), null, history.getPage()))
				{
					ListRidsHistoryResultItem item = new ListRidsHistoryResultItem();
					item.setRid(prescription.getRid());
					item.setPrescriptionStatus(records.get(prescription.getRid()).getProperty("status"));
					historyResult.getItems().add(item);
				}
				return historyResult;
			case "listRidsInProcess":
				ListRidsInProcessResult inProcess = new ListRidsInProcessResult();
				for (String rid : prescriptions.keySet())
					if ("InProcess".equals(records.get(rid).getProperty("status")) && executor.equals(records.get(rid).getProperty("holder")))
						inProcess.getRids().add(rid);
				return inProcess;
			case "listReservations":
				ListReservationsResult reservations = new ListReservationsResult();
				for (String rid : prescriptions.keySet())
					if (executor.equals(records.get(rid).getProperty("reservedBy")))
					{
						ListReservationsResultItem item = new ListReservationsResultItem();
						item.setRid(rid);
						reservations.getItems().add(item);
					}
				return reservations;
			default:
				throw new UnsupportedOperationException(operation);
		}
	}

	/**
	 * The data of the prescription; an unknown RID is refused.
	 */
	private Properties record(Object rid)
	{
		Properties record = records.get(rid);
		if (record == null)
			throw new IllegalArgumentException("Unknown RID: " + rid);
		return record;
	}

	private Object setStatus(Object rid, String status)
	{
		record(rid).setProperty("status", status);
		return null;
	}

	/**
	 * The patient's prescriptions, those with the given status when it is not null, one page of them.
	 */
	private List<GetOpenPrescriptionForExecutor> page(String patientId, String status, Page page)
	{
		List<GetOpenPrescriptionForExecutor> found = new ArrayList<>();
		for (GetOpenPrescriptionForExecutor prescription : prescriptions.values())
			if (Objects.equals(patientId, prescription.getPatientId()) && (status == null || status.equals(records.get(prescription.getRid()).getProperty("status"))))
				found.add(prescription);
		int from = (page.getPageNumber().intValue() - 1) * PAGE_SIZE;
		return found.subList(Math.min(from, found.size()), Math.min(from + PAGE_SIZE, found.size()));
	}

	/**
	 * The executor's unread notifications, oldest first, marked read when readFlag is true.
	 */
	private List<ListNotificationsItem> listNotifications(String executor, boolean readFlag)
	{
		List<ListNotificationsItem> items = new ArrayList<>();
		for (Properties notification : notifications)
			if (executor.equals(notification.getProperty("executor")) && notification.getProperty("read") == null)
			{
				ListNotificationsItem item = new ListNotificationsItem();
				item.setSentBy(notification.getProperty("sentBy"));
				item.setSentDate(calendar(notification.getProperty("sentDate")).getTime());
				item.setContent(notification.getProperty("content").getBytes(StandardCharsets.UTF_8));
				items.add(item);
				if (readFlag)
					notification.setProperty("read", "true");
			}
		return items;
	}
}
