/*
 * Runs a process-instance count search and writes the result into the caller's pipeline. The query
 * comes from one of two places. If there is a JSON request body, it is handed to
 * ProcessInstanceUtil.getPipelineFromParamJson. Otherwise an "instanceParameterQuery" document's
 * fields are converted to the types and defaults the search expects. Instance.getCounts runs the
 * query, and its totals and per-model containers are copied into a new document stored as
 * "instances", next to a "dboProcessPriv" flag. Any failure is logged and rethrown through
 * MonitorUtil.rethrow under the _post name.
 */
package rs.imonitor.process;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.imonitor.app.Instance;
import com.wm.imonitor.app.InstanceCountData;
import com.wm.imonitor.app.InstancesContainer;
import com.wm.imonitor.app.ModelInstancesContainer;
import com.wm.monitor.common.app.Permissions;
import com.wm.monitor.common.util.Debug;
import com.wm.monitor.common.util.MonitorUtil;
import com.wm.monitor.util.ProcessInstanceUtil;
import com.wm.net.HttpInputStream;
import com.wm.util.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class instanceParameterCountSearch {

    /**
     * Service name reported when an error is rethrown
     */
    public static final String PATH = "rs.imonitor.process.instanceParameterSearch";

    /**
     * count search request
     *
     * @param pipeline IData object containing the request params for the search
     * @throws ServiceException If the search can not be performed for some reason
     */
    public static final void _post(IData pipeline) throws ServiceException, IOException {
        // A request body under "contentStream" selects the JSON path; without one, the query is
        // read from the pipeline itself.
        HttpInputStream istream = (HttpInputStream) ValuesEmulator.get(pipeline, "contentStream");
        IDataCursor cursor = null;
        // pipeline is reassigned below to the query document, so the original reference is kept
        // here; the outputs are written into it and not into the query.
        IData caller = pipeline;
        try {
            JSONObject processInstance = null;
            if (istream != null) {

                // Reads the whole body into memory and decodes it with the platform default
                // charset; the trim drops surrounding whitespace before parsing.
                byte[] byteArray = IOUtils.toByteArray(istream);
                String jsonRAW = new String(byteArray).trim();

                JSONParser parser = new JSONParser();
                // The top-level JSON value must be an object or the cast throws; a parse or cast
                // failure reaches the outer catch and is rethrown.
                JSONObject instanceSearchQuery = (JSONObject) parser.parse(jsonRAW);
                // Only the "instanceParameterQuery" member is used; other top-level members are
                // ignored.
                processInstance = (JSONObject) instanceSearchQuery.get("instanceParameterQuery");

                Debug.logDebugPlus(2, 0, 119,
                        "instanceParameterSearch._post pipeline: " + pipeline);

                // The pipeline is logged above before conversion; from here on, pipeline refers to
                // whatever the utility returns.
                pipeline = ProcessInstanceUtil.getPipelineFromParamJson(pipeline, processInstance);
            } else {
                // map values to pipeline


                pipeline = (IData) ValuesEmulator.get(pipeline, "instanceParameterQuery");
                // From here pipeline is the nested query document, so every read and put below
                // changes the query and not the caller's pipeline. processKey and modelVersion are
                // stored back only when present and non-empty.
                String[] processKey = ValuesEmulator.getStringArray(pipeline, "processKey");
                if (processKey != null && processKey.length > 0)
                    ValuesEmulator.put(pipeline, "processKey", processKey);
                String[] modelVersion = ValuesEmulator.getStringArray(pipeline, "modelVersion");
                if (modelVersion != null && modelVersion.length > 0)
                    ValuesEmulator.put(pipeline, "modelVersion", modelVersion);
                String[] status = ValuesEmulator.getStringArray(pipeline, "status");
                // Status values arrive as strings and are stored as an int array. Entries that are
                // not integers are dropped, so ["1", "x", "4"] becomes {1, 4}, and a list with no
                // valid entries becomes an empty array.
                if (status != null && status.length > 0) {
                    ArrayList<Integer> istatus = new ArrayList<Integer>();
                    for (int i = 0; i < status.length; i++) {
                        try {
                            istatus.add(Integer.parseInt(status[i]));
                        } catch (NumberFormatException e) {
                            // ignore
                        }
                    }
                    int[] sts = new int[istatus.size()];
                    for (int i = 0; i < istatus.size(); i++) {
                        sts[i] = istatus.get(i).intValue();
                    }
                    ValuesEmulator.put(pipeline, "status", sts);
                }
                try {
                    // Long.parseLong throws NumberFormatException on null as well as on bad text,
                    // so a missing or non-numeric fromDate or toDate sends both keys to the
                    // fallback. Both are reset together: a valid fromDate with a bad toDate still
                    // ends as 1 and 0.
                    long fromdate = Long.parseLong(ValuesEmulator.getString(pipeline, "fromDate"));
                    long todate = Long.parseLong(ValuesEmulator.getString(pipeline, "toDate"));
                    ValuesEmulator.put(pipeline, "fromDate", Long.valueOf(fromdate));
                    ValuesEmulator.put(pipeline, "toDate", Long.valueOf(todate));
                } catch (NumberFormatException e) {
                    ValuesEmulator.put(pipeline, "fromDate", Long.valueOf(1L));
                    ValuesEmulator.put(pipeline, "toDate", Long.valueOf(0L));
                }
                try {
                    // "range" is written back as read; "TODAY" is stored only if the read itself
                    // throws.
                    String range = ValuesEmulator.getString(pipeline, "range");
                    ValuesEmulator.put(pipeline, "range", range);
                } catch (Exception e) {
                    ValuesEmulator.put(pipeline, "range", "TODAY");
                }
                IData[] table = (IData[]) ValuesEmulator.get(pipeline, "customData");
                // Each customData entry becomes one Table row with columns in the fixed order
                // alias, type, op, value. The list of documents is then replaced by that Table
                // under the same key.
                if (table != null) {
                    String[] columns = new String[]{"fieldAlias", "fieldType", "fieldOp", "fieldValue"};
                    Table t = new Table(columns);
                    for (int i = 0; i < table.length; i++) {
                        IData o = table[i];
                        String[] a = new String[]{ValuesEmulator.getString(o, "fieldAlias"), ValuesEmulator.getString(o, "fieldType"), ValuesEmulator.getString(o, "fieldOp"), ValuesEmulator.getString(o, "fieldValue")};
                        t.addRow(a);
                    }
                    ValuesEmulator.put(pipeline, "customData", t);
                }

                try {
                    // Boolean.parseBoolean returns false for null or for any text other than
                    // "true" (ignoring case), so a missing filterBy becomes false. The true
                    // fallback applies only when the read throws.
                    boolean filterby = Boolean.parseBoolean(ValuesEmulator.getString(pipeline, "filterBy"));
                    ValuesEmulator.put(pipeline, "filterBy", Boolean.valueOf(filterby));
                } catch (Exception e) {
                    ValuesEmulator.put(pipeline, "filterBy", Boolean.valueOf(true));
                }

                try {
                    // Same rule as filterBy: a missing isAnd becomes false, and true is stored
                    // only if the read throws.
                    boolean isAnd = Boolean.parseBoolean(ValuesEmulator.getString(pipeline, "isAnd"));
                    ValuesEmulator.put(pipeline, "isAnd", Boolean.valueOf(isAnd));
                } catch (Exception e) {
                    ValuesEmulator.put(pipeline, "isAnd", Boolean.valueOf(true));
                }
                try {
                    // The third argument is the default given to getInt, and the catch writes the
                    // same value, so maxRows is 0 whether the read falls back or throws.
                    int maxRows = ValuesEmulator.getInt(pipeline, "maxRows", 0);
                    ValuesEmulator.put(pipeline, "maxRows", maxRows);
                } catch (Exception e) {
                    ValuesEmulator.put(pipeline, "maxRows", 0);
                }

                try {
                    // pageNumber defaults to -1, and pageSize below to 10, in the same way:
                    // through the getInt default and again in the catch.
                    int pageNumber = ValuesEmulator.getInt(pipeline, "pageNumber", -1);
                    ValuesEmulator.put(pipeline, "pageNumber", pageNumber);
                } catch (Exception e) {
                    ValuesEmulator.put(pipeline, "pageNumber", -1);
                }

                try {
                    int pageSize = ValuesEmulator.getInt(pipeline, "pageSize", 10);
                    ValuesEmulator.put(pipeline, "pageSize", pageSize);
                } catch (Exception e) {
                    ValuesEmulator.put(pipeline, "pageSize", 10);
                }
            }


            Instance instance = new Instance();
            // The counts are computed from the query the branch above normalized.
            ModelInstancesContainer procInstanceList = instance.getCounts(pipeline);

            // The overall totals start at zero and stay zero when getInstanceCount returns null;
            // the per-model data below is built either way.
            int total = 0;
            int running = 0;
            int completed = 0;
            int needsAttention = 0;
            int canceled = 0;
            int terminated = 0;
            int interrupted = 0;
            int suspended = 0;
            InstanceCountData icd = procInstanceList.getInstanceCount();
            if (icd != null) {
                total = icd.getAll();
                running = icd.getRunning();
                completed = icd.getCompleted();
                needsAttention = icd.getNeedsAttention();
                canceled = icd.getCanceled();
                terminated = icd.getTerminated();
                interrupted = icd.getInterrupted();
                suspended = icd.getSuspended();
            }
            List<InstancesContainer> conts = procInstanceList.getContainers();
            // One output document per container, in list order; i indexes models in step with the
            // loop.
            IData[] models = new IData[conts.size()];
            int i = 0;
            for (InstancesContainer c : conts) {
                IData cs = IDataFactory.create();
                InstanceCountData d = c.getInstanceCountData();
                IData[] t = c.getInstances();
                ValuesEmulator.put(cs, "processLabel", d.getProcessLabel());
                // The container's model id is exposed under "processKey", the same key the query
                // uses to select models.
                ValuesEmulator.put(cs, "processKey", d.getModelId());
                ValuesEmulator.put(cs, "modelVersion", d.getModelVersion());
                ValuesEmulator.put(cs, "processPath", d.getProcessPath());
                ValuesEmulator.put(cs, "total", d.getAll());
                ValuesEmulator.put(cs, "running", d.getRunning());
                ValuesEmulator.put(cs, "completed", d.getCompleted());
                ValuesEmulator.put(cs, "needsAttention", d.getNeedsAttention());
                ValuesEmulator.put(cs, "canceled", d.getCanceled());
                ValuesEmulator.put(cs, "interrupted", d.getInterrupted());
                ValuesEmulator.put(cs, "suspended", d.getSuspended());
                ValuesEmulator.put(cs, "terminated", d.getTerminated());
                ValuesEmulator.put(cs, "instances", t);
                models[i] = cs;
                i++;
            }
            // The top-level document carries the overall counts, the per-model array and the
            // container's flat instance list.
            IData mod = IDataFactory.create();
            ValuesEmulator.put(mod, "total", total);
            ValuesEmulator.put(mod, "running", running);
            ValuesEmulator.put(mod, "completed", completed);
            ValuesEmulator.put(mod, "needsAttention", needsAttention);
            ValuesEmulator.put(mod, "canceled", canceled);
            ValuesEmulator.put(mod, "interrupted", interrupted);
            ValuesEmulator.put(mod, "suspended", suspended);
            ValuesEmulator.put(mod, "terminated", terminated);
            ValuesEmulator.put(mod, "models", models);
            ValuesEmulator.put(mod, "instances", procInstanceList.getInstances());
            // The results go into the caller's pipeline, under "instances".
            cursor = caller.getCursor();
            IDataUtil.put(cursor, "instances", mod);

            try {
                // The permission result is added beside "instances"; if the check throws, the flag
                // is false and the search result stays in place.
                IDataUtil.put(cursor, "dboProcessPriv",
                        Permissions.isPrivilegeGranted("webm.func.priv.biz.processes.dboAction"));
            } catch (Exception e) {
                IDataUtil.put(cursor, "dboProcessPriv", false);
            }
        } catch (Exception e) {
            // The error text is always logged, while the stack trace is logged only at debug
            // level; rethrow then raises the failure labelled with PATH and "_post".
            Debug.logError(31, 119, e.toString());
            Debug.logDebugPlus(4, 31, 119,
                    Debug.stackTraceToString(e));
            MonitorUtil.rethrow(e, PATH, "_post");
        } finally {
            // The cursor is opened only after the search succeeds, so it is still null, and
            // nothing is destroyed, when an earlier step fails.
            if (cursor != null) {
                cursor.destroy();
            }
        }

    }

}
