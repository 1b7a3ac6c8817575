/*
 * Builds report records from device, runtime, thread and user-interaction state, stores them
 * through ReportStore, and serializes them into JSON for upload. buildReport fills a ReportData
 * whose fields are all strings: JSON parts are stored as their text, and error and detail are
 * URL-encoded. encodeReport and encodeAlternateReport undo this by URL-decoding the text and
 * reparsing the JSON strings into a pro/dei/mach/nwt/data envelope. Shared state comes from
 * AgentCore's static fields, chiefly config, breadcrumbs and the two recorders, so config must be
 * set before any builder runs.
 */
package com.testin.agent.e;

import android.content.Context;

import com.testin.agent.a.AgentCore;
import com.testin.agent.a.ErrorLogger;
import com.testin.agent.b.ReportData;
import com.testin.agent.b.ReportStore;
import com.testin.agent.c.CounterRecord;
import com.testin.agent.c.DeviceInfo;
import com.testin.agent.c.RuntimeInfo;
import com.testin.agent.c.UploadData;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportBuilder {
  /**
   * Category and type are stored as decimal strings. Any exception is logged, and the partly
   * filled ReportData is still returned, holding only the fields set before the failure. Type 10
   * adds thread stacks and maybe the app log, type 11 only the app log, and other types neither.
   */
  public static ReportData buildReport(Context context, int category, int type, String detail, String err, String staus) {
    ReportData rData = new ReportData();

    try {
      DeviceInfo deviceInfo = DeviceInfo.getInstance(AgentCore.appContext);
      JSONObject deviceStatus = collectDeviceStatus(context);
      RuntimeInfo runtimeInfo = new RuntimeInfo();
      String appLog = "";

      rData.setCategory(category + "");
      long timeStamp = System.currentTimeMillis();
      // The stored timestamp is in seconds, but the millisecond value is kept for buildCounters,
      // which selects the records from that instant onward.
      rData.setTimestamp((timeStamp / 1000) + "");
      rData.setType(type + "");
      rData.setVersion("5.2.0");
      rData.setDeviceInfo(deviceInfo.toJsonString());
      rData.setDeviceStatus(deviceStatus.toString());

      // heap memory the VM can still hand out
      Runtime runtime = Runtime.getRuntime();
      // Example: maxMemory 64 MB, totalMemory 40 MB and freeMemory 10 MB give 64 - 40 + 10 = 34
      // MB.
      long aval = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();

      switch (type) {
      case 10:
        // When heap is below the threshold, threads become the text "[]", so encoding can still
        // parse it, and stack capture and log reading are skipped.
        if (aval < 3200000L) {
          rData.setThreads((new JSONArray().toString()));
        } else {
          rData.setThreads(collectThreadStacks().toString());
          if (AgentCore.config.isAppLogPermission()) {
            appLog = SystemInfo.readAppLog(context);
          }
        }
        break;
      case 11:
        // Reading the app log needs both the same heap threshold and the config permission.
        if (aval >= 3200000L) {
          if (AgentCore.config.isAppLogPermission()) {
            appLog = SystemInfo.readAppLog(context);
          }
        }
        break;
      default:
        break;
      }

      // appLog is still the empty string when no branch read it.
      rData.setAppLog(appLog);

      if (AgentCore.config.isDebug()) {
        DebugLogger.print(context, category, type, detail, err, deviceInfo, deviceStatus);
      }

      rData.setRuntimeInfo(runtimeInfo.toJsonString());
      rData.setAppInfo((SystemInfo.getAppInfo(context)));
      // Encoded as UTF-8. A null err or detail makes encode throw, which skips every field after
      // this point.
      rData.setError(URLEncoder.encode(err, "utf-8"));
      rData.setDetail(URLEncoder.encode(detail, "utf-8"));
      // The millisecond timestamp is passed here, not the seconds value stored above.
      JSONArray counters = buildCounters(timeStamp);
      rData.setCounters((counters.toString()));
      rData.setUploadState(0);
      rData.setStatus(staus);
      rData.setPolicy(StorageLimits.getPolicy(context));
    } catch (Exception e) {
      ErrorLogger.log(e);
    }

    return rData;
  }

  /**
   * Reparses counters and threads into JSONArrays and the device, status and runtime strings into
   * JSONObjects. Detail is not copied. If getThreads is not valid JSON, the throw at 101 happens
   * before any key is put, so the result is "{}".
   */
  public static String encodeReport(ReportData reportData) {
    JSONObject json = new JSONObject();

    try {
      UploadData uData = new UploadData();
      uData.setAppInfo(reportData.getAppInfo());
      uData.setError(URLDecoder.decode(reportData.getError(), "utf-8"));
      uData.setAppLog(reportData.getAppLog());
      uData.setCategory(reportData.getCategory());
      uData.setCounters(new JSONArray(reportData.getCounters()));
      uData.setThreads(new JSONArray(reportData.getThreads()));
      uData.setTimestamp(reportData.getTimestamp());
      uData.setUploadState(reportData.getUploadState());
      uData.setPolicy(reportData.getPolicy());

      json.put("pro", reportData.getVersion());
      json.put("dei", new JSONObject(reportData.getDeviceInfo()));
      json.put("mach", new JSONObject(reportData.getDeviceStatus()));
      json.put("nwt", new JSONObject(reportData.getRuntimeInfo()));
      json.put("data", uData.toJson());
    } catch (Exception e) {
      ErrorLogger.log(e);
    }

    return json.toString();
  }

  /**
   * "pro" is "1.0.0" only for the action "config". buildHeader("config") gives 1.0.0, and any
   * other action gives 5.2.0. With no config the result is "{}". action must be non-null because
   * equals is called on it.
   */
  public static String buildHeader(String action) {
    JSONObject header = new JSONObject();
    if (AgentCore.config != null) {
      try {
        header.put("ak", AgentCore.config.getAppKey());
        header.put("ty", "0");
        header.put("pro", action.equals("config") ? "1.0.0" : "5.2.0");
        header.put("tm", (System.currentTimeMillis() / 1000) + "");
        header.put("ac", action);
        header.put("sv", "0.9.1");
      } catch (JSONException e) {
        ErrorLogger.log(e);
      }
    }
    return header.toString();
  }

  /**
   * Threads whose ids are in agentThreadIds are skipped, so the agent's own threads are left out.
   * An exception keeps the entries added so far.
   */
  public static JSONArray collectThreadStacks() {
    JSONArray threadsArray = new JSONArray();

    try {
      Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
      for (Map.Entry<Thread, StackTraceElement[]> entry : traces.entrySet()) {
        Thread thread = entry.getKey();
        if (AgentCore.getInstance().agentThreadIds.contains(thread.getId())) {
          continue;
        }
        JSONObject threadObject = new JSONObject();
        threadObject.putOpt("id", thread.getId() + "");
        threadObject.putOpt("nm", thread.getName());
        threadObject.putOpt("state", thread.getState().name());
        JSONArray stackArray = new JSONArray(Arrays.asList(entry.getValue()));
        threadObject.putOpt("stacktrace", stackArray);
        threadsArray.put(threadObject);
      }
    } catch (Exception e) {
      ErrorLogger.log(e);
    }

    return threadsArray;
  }

  /**
   * Returns three entries in order: user info, a breadcrumbs snapshot, and interaction records
   * since timeStamp. An exception after construction leaves a partly filled array.
   */
  private static JSONArray buildCounters(long timeStamp) {
    JSONArray counters = null;

    try {
      counters = new JSONArray();
      JSONObject userObject = new JSONObject();
      userObject.put("une", AgentCore.config.getUserInfo());
      counters.put(userObject);

      // The current page's record is put at index 0 only for the snapshot. It is removed below so
      // the shared breadcrumbs list ends as it began.
      AgentCore.breadcrumbs.add(0,
          new CounterRecord(AgentCore.pageName, "tm", AgentCore.tacRecorder.countFor(AgentCore.pageName),
              AgentCore.iacRecorder.countFor(AgentCore.pageName)));
      JSONObject pageObjectBB = new JSONObject();
      pageObjectBB.put("bbs", AgentCore.breadcrumbs.snapshot());
      counters.put(pageObjectBB);
      AgentCore.breadcrumbs.remove(0);

      JSONObject pageObjectRE = new JSONObject();
      // Both recorders are queried with the same millisecond timestamp taken in buildReport.
      pageObjectRE.put("iacs", new JSONArray(AgentCore.iacRecorder.recordsSince(timeStamp)));
      pageObjectRE.put("tacs", new JSONArray(AgentCore.tacRecorder.recordsSince(timeStamp)));
      counters.put(pageObjectRE);
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
    return counters;
  }

  /**
   * Each metric is wrapped in a one-element JSON array under a short key. On a JSONException, the
   * keys already put remain.
   */
  public static JSONObject collectDeviceStatus(Context context) {
    JSONObject deviceStatus = new JSONObject();

    try {

      LinkedList<Object> cpuList = new LinkedList<Object>();
      cpuList.add(SystemInfo.getCpuUsage());
      deviceStatus.put("cpu", new JSONArray(cpuList));

      LinkedList<Object> memList = new LinkedList<Object>();
      memList.add(SystemInfo.getMemoryUsage());
      deviceStatus.put("mem", new JSONArray(memList));

      LinkedList<Object> powerList = new LinkedList<Object>();
      powerList.add(SystemInfo.getBatteryLevel(context));
      deviceStatus.put("pow", new JSONArray(powerList));

      LinkedList<Object> tsdList = new LinkedList<Object>();
      tsdList.add(SystemInfo.getTotalStorage());
      deviceStatus.put("tsd", new JSONArray(tsdList));

      LinkedList<Object> asdList = new LinkedList<Object>();
      asdList.add(SystemInfo.getAvailableStorage());
      deviceStatus.put("asd", new JSONArray(asdList));

      LinkedList<Object> tssdList = new LinkedList<Object>();
      tssdList.add(SystemInfo.getTotalExternalStorage());
      deviceStatus.put("tssd", new JSONArray(tssdList));

      LinkedList<Object> assdList = new LinkedList<Object>();
      assdList.add(SystemInfo.getAvailableExternalStorage());
      deviceStatus.put("assd", new JSONArray(assdList));
    } catch (JSONException e) {
      ErrorLogger.log(e);
    }

    return deviceStatus;
  }

  /**
   * Updates a stored record, unlike saveAndCheckLimit, which inserts one.
   */
  public static void saveReport(Context context, ReportData rData) {
    new ReportStore(context).update(rData);
  }

  /**
   * Differs from encodeReport: it adds the decoded detail, omits threads and upload state, and
   * builds data with toDetailJson.
   */
  public static String encodeAlternateReport(ReportData reportData) {
    JSONObject json = new JSONObject();

    try {
      UploadData uData = new UploadData();
      uData.setAppInfo(reportData.getAppInfo());
      uData.setError(URLDecoder.decode(reportData.getError(), "utf-8"));
      uData.setAppLog(reportData.getAppLog());
      uData.setCategory(reportData.getCategory());
      uData.setCounters(new JSONArray(reportData.getCounters()));
      uData.setDetail(URLDecoder.decode(reportData.getDetail(), "utf-8"));
      uData.setTimestamp(reportData.getTimestamp());
      uData.setPolicy(reportData.getPolicy());

      json.put("pro", reportData.getVersion());
      json.put("dei", new JSONObject(reportData.getDeviceInfo()));
      json.put("mach", new JSONObject(reportData.getDeviceStatus()));
      json.put("nwt", new JSONObject(reportData.getRuntimeInfo()));
      json.put("data", uData.toDetailJson());
    } catch (Exception e) {
      ErrorLogger.log(e);
    }

    return json.toString();
  }
  
  /**
   * Inserts before counting, so the new report counts toward the limit. With a maximum of 20 and
   * 19 stored, the insert makes 20 and the result is true.
   */
  public static boolean saveAndCheckLimit(Context context, ReportData rData) {
    ReportStore store = new ReportStore(context);
    store.insert(rData);
    return store.count() >= StorageLimits.getMaxReports(context);
  }
}
