// Stands in for the app's backend (part of the stand-in server): the agent's tasks, task offers,
// task details (notes, barcodes, images), custom fields, offline sync and task creation.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.ACCEPTED;
import static stubserver.StubServer.ASSIGNED;
import static stubserver.StubServer.CANCELED;
import static stubserver.StubServer.DECLINED;
import static stubserver.StubServer.DELETED;
import static stubserver.StubServer.FAILED;
import static stubserver.StubServer.PARAMETER_MISSING;
import static stubserver.StubServer.PICK_UP_INCOMPLETE;
import static stubserver.StubServer.SHOW_ERROR_MESSAGE;
import static stubserver.StubServer.SUCCESSFUL;
import static stubserver.StubServer.TASK_DELETED;
import static stubserver.StubServer.list;
import static stubserver.StubServer.map;
import static stubserver.StubServer.maps;
import static stubserver.StubServer.number;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;

final class Tasks {
    // job_type values, as the app's Constants.TaskType numbers them.
    private static final long PICK_UP = 0, DELIVERY = 1;
    private static final String[] STATUS_NAMES = {"Assigned", "Started", "Successful", "Failed", "Arrived", "", "Unassigned",
            "Accepted", "Declined", "Canceled", "Deleted"};

    private Tasks() {
    }

    static void register(StubServer server) {
        server.route("/view_tasks_for_date", Tasks::tasksForDate);
        server.route("/view_tasks", Tasks::tasksOfMonth);
        server.route("/view_task_via_id", Tasks::taskById);
        server.route("/get_related_tasks_fleet", Tasks::relatedTasks);
        server.route("/change_job_status", Tasks::changeJobStatus);
        server.route("/get_new_tasks", Tasks::newTasks);
        server.route("/add_task_details", Tasks::addTaskDetails);
        server.route("/update_task_detail", Tasks::updateTaskDetail);
        server.route("/delete_task_detail", Tasks::deleteTaskDetail);
        server.route("/update_custom_fields", Tasks::updateCustomFields);
        server.route("/update_tb_custom_field", Tasks::updateTableField);
        server.route("/update_offline_data", Tasks::updateOfflineData);
        server.route("/get_templates", Tasks::templates);
        server.route("/fleet_create_multiple_tasks", Tasks::createTasks);
        server.route("/get_extras", Tasks::extras);
        server.route("/masking", Tasks::masking);
    }

    // ---- listing ----

    /**
     * /view_tasks_for_date. Params: access_token, date (yyyy-MM-dd). Answer (the app's
     * FullDayTaskData): data {tasks: [[Task]] (the day's tasks by time, linked tasks, those with one
     * pickup_delivery_relationship, in one inner list), polylines: [encoded path of each list of
     * two or more located tasks], new_tasks: [[NewTask]] (live offers), routed_tasks: [[Task]] (all
     * the day's tasks in one list when the agent has routing, else empty), total_new_task_count}.
     */
    static Map<String, Object> tasksForDate(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        List<Map<String, Object>> day = ofDate(agent, StubServer.date(request, "date"));
        List<List<Map<String, Object>>> chains = chains(day);
        List<Object> polylines = new ArrayList<>();
        for (List<Map<String, Object>> chain : chains) {
            String polyline = polyline(chain);
            if (polyline != null) polylines.add(polyline);
        }
        List<Object> routed = new ArrayList<>();
        if (number(agent.get("has_routing")) == 1 && !day.isEmpty()) routed.add(Json.copy(day));
        List<Object> offers = offers(agent);
        return ok("Tasks", map("tasks", Json.copy(chains), "polylines", polylines, "new_tasks", offers,
                "routed_tasks", routed, "total_new_task_count", (long) offers.size()));
    }

    /**
     * /view_tasks. Params: access_token, date (any day of the month, yyyy-MM-dd). Answer: data
     * [DateTasks] for every day of that month: {date, total_tasks, completed_tasks,
     * incomplete_tasks}; a task that has ended (successful, failed, declined, canceled) is
     * completed.
     */
    static Map<String, Object> tasksOfMonth(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        LocalDate first = StubServer.date(request, "date").withDayOfMonth(1);
        List<Object> days = new ArrayList<>();
        for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
            long total = 0, completed = 0;
            for (Map<String, Object> task : ofDate(agent, d)) {
                total++;
                if (isCompleted(task)) completed++;
            }
            days.add(map("date", d.toString(), "total_tasks", total, "completed_tasks", completed, "incomplete_tasks", total - completed));
        }
        return ok("Tasks of the month", days);
    }

    /** /view_task_via_id. Params: access_token, job_id. Answer: data Task; a deleted one gives 204. */
    static Map<String, Object> taskById(StubServer server, StubServer.Request request) {
        return ok("Task", Json.copy(ownTask(server.agent(request), request)));
    }

    /**
     * /get_related_tasks_fleet. Params: access_token, job_id. Answer (FullDayTaskData shape): data
     * {tasks: [[Task]] the tasks linked to it (same pickup_delivery_relationship, by time),
     * new_tasks: [[NewTask]] the offer it belongs to, if it is one}.
     */
    static Map<String, Object> relatedTasks(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        String jobId = request.require("job_id");
        List<Object> offers = new ArrayList<>();
        for (Map<String, Object> offer : liveOffers(agent)) {
            for (Map<String, Object> task : maps(offer.get("tasks"))) {
                if (jobId.equals(task.get("job_id"))) offers.add(offerReply(offer));
            }
        }
        List<Object> tasks = new ArrayList<>();
        if (offers.isEmpty()) {
            Map<String, Object> task = ownTask(agent, request);
            List<Map<String, Object>> related = new ArrayList<>();
            for (Map<String, Object> other : maps(agent.get("tasks"))) {
                if (other == task || (task.get("pickup_delivery_relationship") != null
                        && task.get("pickup_delivery_relationship").equals(other.get("pickup_delivery_relationship")))) related.add(other);
            }
            related.sort((a, b) -> String.valueOf(a.get("job_time")).compareTo(String.valueOf(b.get("job_time"))));
            tasks.add(Json.copy(related));
        }
        return ok("Related tasks", map("tasks", tasks, "new_tasks", offers));
    }

    // ---- offers and statuses ----

    /**
     * /get_new_tasks. Params: access_token, date (today; offers of every date are listed). Answer
     * (the app's NewTaskData): data {new_tasks: [[NewTask]]}, one inner list per offer, each task
     * with time_left_in_seconds, just_now (1 = just now) and accept_button ("0" acknowledge, "1"
     * accept or decline, "2" OK). An offer whose time ran out is gone.
     */
    static Map<String, Object> newTasks(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        StubServer.date(request, "date");
        return ok("New tasks", map("new_tasks", offers(agent)));
    }

    /**
     * /change_job_status. Params: access_token, job_id, job_status (Constants.TaskStatus value),
     * reason (optional), lat, lng, version. Answer: data {job_id, job_status}.
     * For an offer (job_id of its first task): 7 accepts it (its tasks become the agent's,
     * accepted), 8 or 9 declines it (the reason is kept); either way the offer leaves the list. An
     * offer that ran out gives 204. For a task: the status is set and a "state_changed" history
     * entry added; a deleted task gives 204, an ended one 201, and completing (2) a delivery whose
     * linked pickup is not completed gives 202 and changes nothing.
     */
    static Map<String, Object> changeJobStatus(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        String jobId = request.require("job_id");
        long status = number(request.require("job_status"));
        if (status < 0 || status >= STATUS_NAMES.length || STATUS_NAMES[(int) status].isEmpty()) {
            throw refuse(PARAMETER_MISSING, "job_status " + status + " is not a task status");
        }
        for (Map<String, Object> offer : liveOffers(agent)) {
            List<Map<String, Object>> tasks = list(offer.get("tasks"));
            if (!jobId.equals(tasks.get(0).get("job_id"))) continue;
            if (status == ACCEPTED) {
                String relationship = tasks.size() > 1 ? "r" + server.nextId() : null;
                for (Map<String, Object> task : tasks) {
                    task.put("job_status", (long) ACCEPTED);
                    if (relationship != null) task.put("pickup_delivery_relationship", relationship);
                    list(agent.get("tasks")).add(task);
                }
            } else if (status == DECLINED || status == CANCELED) {
                list(agent.get("declined_offers")).add(map("job_id", jobId, "reason", request.get("reason")));
            } else {
                throw refuse(SHOW_ERROR_MESSAGE, "An offer can only be accepted or declined");
            }
            list(agent.get("new_tasks")).remove(offer);
            return ok(status == ACCEPTED ? "Task accepted" : "Task declined", map("job_id", jobId, "job_status", status));
        }
        Map<String, Object> task = task(agent, jobId);
        if (task == null) throw new StubServer.Refusal(TASK_DELETED, "This task is no longer available", map("job_id", jobId));
        if (number(task.get("job_status")) == DELETED) throw new StubServer.Refusal(TASK_DELETED, "This task has been deleted", map("job_id", jobId));
        if (isCompleted(task)) throw refuse(SHOW_ERROR_MESSAGE, "This task has already ended");
        if (status == SUCCESSFUL && number(task.get("job_type")) == DELIVERY && task.get("pickup_delivery_relationship") != null) {
            for (Map<String, Object> other : maps(agent.get("tasks"))) {
                if (task.get("pickup_delivery_relationship").equals(other.get("pickup_delivery_relationship"))
                        && number(other.get("job_type")) == PICK_UP && number(other.get("job_status")) != SUCCESSFUL) {
                    return StubServer.reply(PICK_UP_INCOMPLETE, "Complete the pickup of this delivery first", map("job_id", jobId));
                }
            }
        }
        setStatus(server, task, status, request.get("reason"));
        return ok("Task " + STATUS_NAMES[(int) status].toLowerCase(), map("job_id", jobId, "job_status", status));
    }

    private static void setStatus(StubServer server, Map<String, Object> task, long status, String reason) {
        task.put("job_status", status);
        String text = STATUS_NAMES[(int) status] + (reason == null || reason.isEmpty() ? "" : ": " + reason);
        list(task.get("task_history")).add(map("id", server.nextId(), "type", "state_changed", "description", text));
    }

    // ---- task details ----

    /**
     * /add_task_details (multipart, text parts). Params: access_token, job_id, type
     * ("text_added" or "barcode_added"), text, lat, lng. Answer: data {insertedID} of the new
     * history entry {id, type, description: text}.
     */
    static Map<String, Object> addTaskDetails(StubServer server, StubServer.Request request) {
        Map<String, Object> task = openTask(server.agent(request), request);
        String type = request.require("type");
        if (!type.equals("text_added") && !type.equals("barcode_added")) throw refuse(PARAMETER_MISSING, "type must be text_added or barcode_added");
        Map<String, Object> item = addHistory(server, task, type, request.require("text"));
        return ok("Saved", map("insertedID", number(item.get("id"))));
    }

    /**
     * /update_task_detail (multipart). Params: access_token, job_id, lat, lng, and type:
     * "image_added" with the file image (adds an entry whose description is the image URL), or
     * "text_updated" / "barcode_updated" with id and text (changes that entry). Answer: data the
     * entry {id, type, description} and insertedID.
     */
    static Map<String, Object> updateTaskDetail(StubServer server, StubServer.Request request) {
        Map<String, Object> task = openTask(server.agent(request), request);
        String type = request.require("type");
        Map<String, Object> item;
        if (type.equals("image_added")) {
            StubServer.Upload image = request.files.get("image");
            if (image == null) throw refuse(PARAMETER_MISSING, "image is missing");
            item = addHistory(server, task, type, server.store(image));
        } else if (type.equals("text_updated") || type.equals("barcode_updated")) {
            item = historyItem(task, request.require("id"), type);
            item.put("type", type);
            item.put("description", request.require("text"));
        } else {
            throw refuse(PARAMETER_MISSING, "type must be image_added, text_updated or barcode_updated");
        }
        Map<String, Object> data = Json.copy(item);
        data.put("insertedID", number(item.get("id")));
        return ok("Saved", data);
    }

    /**
     * /delete_task_detail. Params: access_token, job_id, type ("text_deleted", "barcode_deleted"
     * or "image_deleted"), id, lat, lng. Answer: data {}; the history entry leaves the task. An
     * unknown id gives 201.
     */
    static Map<String, Object> deleteTaskDetail(StubServer server, StubServer.Request request) {
        Map<String, Object> task = openTask(server.agent(request), request);
        String type = request.require("type");
        if (!type.endsWith("_deleted")) throw refuse(PARAMETER_MISSING, "type must be text_deleted, barcode_deleted or image_deleted");
        list(task.get("task_history")).remove(historyItem(task, request.require("id"), type));
        return ok("Deleted", null);
    }

    private static Map<String, Object> addHistory(StubServer server, Map<String, Object> task, String type, String description) {
        Map<String, Object> item = map("id", server.nextId(), "type", type, "description", description);
        list(task.get("task_history")).add(item);
        return item;
    }

    /** The history entry with that id whose type is of the same kind (text, barcode, image). */
    private static Map<String, Object> historyItem(Map<String, Object> task, String id, String type) {
        String kind = type.substring(0, type.indexOf('_') + 1);
        for (Map<String, Object> item : maps(task.get("task_history"))) {
            if (id.equals(item.get("id")) && String.valueOf(item.get("type")).startsWith(kind)) return item;
        }
        throw refuse(SHOW_ERROR_MESSAGE, "This item no longer exists");
    }

    // ---- custom fields ----

    /**
     * /update_custom_fields (multipart). Params: access_token, job_id, custom_field_label, lat, lng,
     * and one of: data (the new value: the chosen dropdown value, a checklist's JSON list, a text);
     * the file custom_image (an Image field: answer data is the image URL as a plain string);
     * data = an image URL with status "delete" (removes it from an Image field). The value is kept
     * as the field's fleet_data (for an Image field, the JSON list of its URLs). A read-only field
     * gives 201.
     */
    static Map<String, Object> updateCustomFields(StubServer server, StubServer.Request request) {
        Map<String, Object> field = editableField(openTask(server.agent(request), request), request.require("custom_field_label"));
        StubServer.Upload image = request.files.get("custom_image");
        boolean imageField = "Image".equals(field.get("data_type"));
        if (image != null || "delete".equals(request.get("status"))) {
            if (!imageField) throw refuse(SHOW_ERROR_MESSAGE, field.get("label") + " is not an image field");
            String fleetData = String.valueOf(field.get("fleet_data") == null ? "" : field.get("fleet_data"));
            List<Object> urls = fleetData.trim().isEmpty() ? new ArrayList<>() : Json.array(fleetData);
            String url = image != null ? server.store(image) : request.require("data");
            if (image != null) urls.add(url);
            else if (!urls.remove(url)) throw refuse(SHOW_ERROR_MESSAGE, "This image no longer exists");
            field.put("fleet_data", urls.isEmpty() ? "" : Json.write(urls));
            return image != null ? ok("Image uploaded", url) : ok("Image deleted", null);
        }
        field.put("fleet_data", request.get("data") == null ? "" : request.get("data"));
        return ok("Saved", null);
    }

    /**
     * /update_tb_custom_field. Params: access_token, job_id, custom_field_label, data, lat, lng, and
     * either flag = 1 (data is the JSON of all the table's rows, which replace them) or row and col
     * (data is the new value of that cell, e.g. "1" completed, "2" cancelled, "0" open in a status
     * column). Answer: data {}; the table is kept as the field's fleet_data {head, body}.
     */
    static Map<String, Object> updateTableField(StubServer server, StubServer.Request request) {
        Map<String, Object> field = editableField(openTask(server.agent(request), request), request.require("custom_field_label"));
        if (!"Table".equals(field.get("data_type"))) throw refuse(SHOW_ERROR_MESSAGE, field.get("label") + " is not a table");
        Object stored = field.get("fleet_data");
        if (stored == null || "".equals(stored)) stored = field.get("data");
        Map<String, Object> table = stored instanceof String ? Json.object((String) stored) : Json.copy(map(stored));
        String data = request.get("data") == null ? "" : request.get("data");
        if (number(request.get("flag")) == 1) {
            table.put("body", request.array("data"));
        } else {
            List<Object> rows = list(table.get("body"));
            long row = number(request.require("row")), col = number(request.require("col"));
            if (row < 0 || row >= rows.size() || col < 0 || col >= list(rows.get((int) row)).size()) throw refuse(SHOW_ERROR_MESSAGE, "No such cell");
            map(list(rows.get((int) row)).get((int) col)).put("val", data);
        }
        field.put("fleet_data", table);
        return ok("Saved", null);
    }

    private static Map<String, Object> editableField(Map<String, Object> task, String label) {
        for (Map<String, Object> field : customFields(task)) {
            if (!label.equals(field.get("label"))) continue;
            String side = String.valueOf(field.get("app_side"));
            if (side.equals("0") || side.equals("Read Only")) throw refuse(SHOW_ERROR_MESSAGE, label + " cannot be edited");
            return field;
        }
        throw refuse(SHOW_ERROR_MESSAGE, "This task has no field " + label);
    }

    private static List<Map<String, Object>> customFields(Map<String, Object> task) {
        return list(map(task.get("fields")).get("custom_field"));
    }

    // ---- offline sync ----

    /**
     * /update_offline_data. Params: access_token, data (JSON array of the tasks kept while offline,
     * as the app's Task serialises them with Gson). For each task the server applies: job_status
     * when it differs; the fleet_data of every editable field but Image ones (their files go
     * through /update_custom_fields); history entries whose id starts with "offline": "*_deleted"
     * ones remove the entry of the id after the "offline" prefix, any other (notes, barcodes,
     * "state_changed" with its reason) is added with a new id; "image_added" ones are skipped, as
     * their files come through /update_task_detail. Answer: data {tasks: [Task]}
     * the tasks as the server now has them (unknown ones left out).
     */
    static Map<String, Object> updateOfflineData(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        List<Object> synced = new ArrayList<>();
        for (Object item : request.array("data")) {
            Map<String, Object> cached = map(item);
            Map<String, Object> task = task(agent, String.valueOf(cached.get("job_id")));
            if (task == null || number(task.get("job_status")) == DELETED) continue;
            long status = number(cached.get("job_status"));
            if (!isCompleted(task) && status < STATUS_NAMES.length) task.put("job_status", status);
            for (Map<String, Object> field : maps(map(cached.get("fields")).get("custom_field"))) {
                for (Map<String, Object> own : customFields(task)) {
                    String side = String.valueOf(own.get("app_side"));
                    if (own.get("label").equals(field.get("label")) && !"Image".equals(own.get("data_type"))
                            && !side.equals("0") && !side.equals("Read Only") && field.containsKey("fleet_data")) {
                        Object value = field.get("fleet_data");
                        own.put("fleet_data", "Table".equals(own.get("data_type")) && value instanceof String && !((String) value).isEmpty()
                                ? Json.object((String) value) : value);
                    }
                }
            }
            for (Map<String, Object> entry : maps(cached.get("task_history"))) {
                String id = String.valueOf(entry.get("id")), type = String.valueOf(entry.get("type"));
                if (!id.startsWith("offline") || type.equals("image_added")) continue;
                if (!type.endsWith("_deleted")) addHistory(server, task, type, String.valueOf(entry.get("description")));
                else {
                    String serverId = id.replaceFirst("^(offline)+", "");
                    Iterator<Map<String, Object>> own = maps(task.get("task_history")).iterator();
                    while (own.hasNext()) if (serverId.equals(own.next().get("id"))) own.remove();
                }
            }
            synced.add(Json.copy(task));
        }
        return ok("Offline changes saved", map("tasks", synced));
    }

    // ---- creating tasks ----

    /**
     * /get_templates. Params: access_token. Answer: data [{template_id, custom_field: [CustomField]}],
     * the task templates a created task can take.
     */
    static Map<String, Object> templates(StubServer server, StubServer.Request request) {
        server.agent(request);
        return ok("Templates", Json.copy(list(server.seed.get("task_templates"))));
    }

    /**
     * /fleet_create_multiple_tasks. Params: access_token, tasks (JSON array of {job_type, job_time
     * "yyyy-MM-dd HH:mm:ss", customer_username, job_address, and optionally job_latitude,
     * job_longitude, customer_phone, customer_email, job_description, template_id}). The tasks are
     * the agent's, assigned, linked together when more than one, and take the fields of their
     * template. Answer (FullDayTaskData shape): data {tasks: [[Task]]} the created tasks. An agent
     * without create_task "1" gets 201.
     */
    static Map<String, Object> createTasks(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        if (number(agent.get("create_task")) != 1) throw refuse(SHOW_ERROR_MESSAGE, "You are not allowed to create tasks");
        List<Object> sent = request.array("tasks");
        if (sent.isEmpty()) throw refuse(PARAMETER_MISSING, "tasks is empty");
        String relationship = sent.size() > 1 ? "r" + server.nextId() : null;
        List<Object> created = new ArrayList<>();
        for (Object item : sent) {
            Map<String, Object> task = Json.copy(map(item));
            for (String key : new String[]{"job_time", "job_address"}) {
                if (task.get(key) == null || String.valueOf(task.get(key)).trim().isEmpty()) throw refuse(PARAMETER_MISSING, key + " is missing");
            }
            LocalDate.parse(String.valueOf(task.get("job_time")).substring(0, 10));
            task.put("job_id", server.nextId());
            task.put("job_status", (long) ASSIGNED);
            task.put("job_type", number(task.get("job_type")));
            if (relationship != null) task.put("pickup_delivery_relationship", relationship);
            for (Map<String, Object> template : maps(server.seed.get("task_templates"))) {
                if (template.get("template_id").equals(task.get("template_id"))) {
                    task.put("fields", map("custom_field", Json.copy(template.get("custom_field")), "app_optional_fields", new ArrayList<>(), "ref_images", new ArrayList<>()));
                }
            }
            normalize(task);
            list(agent.get("tasks")).add(task);
            created.add(Json.copy(task));
        }
        List<Object> tasks = new ArrayList<>();
        tasks.add(created);
        return ok(created.size() + " tasks created", map("tasks", tasks));
    }

    // ---- extras ----

    /**
     * /get_extras. Params: access_token, job_id. Answer (the app's Extras): data {invoice_html}, an
     * invoice page for the task built from its customer, address, time, status and fields. An agent
     * without has_invoicing_module "1" gets 201.
     */
    static Map<String, Object> extras(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        if (number(agent.get("has_invoicing_module")) != 1) throw refuse(SHOW_ERROR_MESSAGE, "Invoices are not enabled");
        Map<String, Object> task = ownTask(agent, request);
        StringBuilder html = new StringBuilder("<html><body><h2>Invoice for task ").append(task.get("job_id")).append("</h2><table>");
        row(html, "Customer", task.get("customer_username"));
        row(html, "Address", task.get("job_address"));
        row(html, "Time", task.get("job_time"));
        row(html, "Status", STATUS_NAMES[(int) number(task.get("job_status"))]);
        for (Map<String, Object> field : customFields(task)) {
            if (!"Table".equals(field.get("data_type")) && !"Image".equals(field.get("data_type"))) {
                Object value = field.get("fleet_data") == null || "".equals(field.get("fleet_data")) ? field.get("data") : field.get("fleet_data");
                row(html, field.get("display_name") != null ? field.get("display_name") : field.get("label"), value);
            }
        }
        return ok("Invoice", map("invoice_html", html.append("</table></body></html>").toString()));
    }

    private static void row(StringBuilder html, Object label, Object value) {
        html.append("<tr><td>").append(label).append("</td><td>").append(value == null ? "" : value).append("</td></tr>");
    }

    /**
     * /masking. Params: access_token, job_id. Answer: data {}, the message says the call to the
     * task's customer is being put through; a task without customer_phone gives 201.
     */
    static Map<String, Object> masking(StubServer server, StubServer.Request request) {
        Map<String, Object> task = ownTask(server.agent(request), request);
        if (task.get("customer_phone") == null || String.valueOf(task.get("customer_phone")).isEmpty()) throw refuse(SHOW_ERROR_MESSAGE, "This task has no phone number");
        return ok("Connecting you to " + task.get("customer_username") + ". You will get a call shortly", null);
    }

    // ---- helpers ----

    /** Fills what a stored task always has. */
    static void normalize(Map<String, Object> task) {
        Map<String, Object> fields = map(task.get("fields"));
        for (String key : new String[]{"custom_field", "app_optional_fields", "ref_images"}) fields.put(key, list(fields.get(key)));
        task.put("fields", fields);
        task.put("task_history", list(task.get("task_history")));
        task.put("vertical", number(task.get("vertical")));
        task.put("job_status", number(task.get("job_status")));
    }

    static boolean isCompleted(Map<String, Object> task) {
        long status = number(task.get("job_status"));
        return status == SUCCESSFUL || status == FAILED || status == DECLINED || status == CANCELED;
    }

    /** The agent's tasks of a date (deleted ones left out), by time. */
    static List<Map<String, Object>> ofDate(Map<String, Object> agent, LocalDate date) {
        List<Map<String, Object>> day = new ArrayList<>();
        for (Map<String, Object> task : maps(agent.get("tasks"))) {
            if (String.valueOf(task.get("job_time")).startsWith(date.toString()) && number(task.get("job_status")) != DELETED) day.add(task);
        }
        day.sort((a, b) -> String.valueOf(a.get("job_time")).compareTo(String.valueOf(b.get("job_time"))));
        return day;
    }

    static Map<String, Object> task(Map<String, Object> agent, String jobId) {
        for (Map<String, Object> task : maps(agent.get("tasks"))) {
            if (jobId.equals(task.get("job_id"))) return task;
        }
        return null;
    }

    /** The agent's task of the request's job_id; 201 when unknown, 204 when deleted. */
    private static Map<String, Object> ownTask(Map<String, Object> agent, StubServer.Request request) {
        Map<String, Object> task = task(agent, request.require("job_id"));
        if (task == null) throw refuse(SHOW_ERROR_MESSAGE, "No such task");
        if (number(task.get("job_status")) == DELETED) throw new StubServer.Refusal(TASK_DELETED, "This task has been deleted", map("job_id", task.get("job_id")));
        return task;
    }

    /** As ownTask, and refused with 201 once the task has ended. */
    private static Map<String, Object> openTask(Map<String, Object> agent, StubServer.Request request) {
        Map<String, Object> task = ownTask(agent, request);
        if (isCompleted(task)) throw refuse(SHOW_ERROR_MESSAGE, "This task has already ended");
        return task;
    }

    /** Groups a day's tasks: those sharing a pickup_delivery_relationship form one list. */
    private static List<List<Map<String, Object>>> chains(List<Map<String, Object>> day) {
        Map<Object, List<Map<String, Object>>> chains = new LinkedHashMap<>();
        for (Map<String, Object> task : day) {
            Object key = task.get("pickup_delivery_relationship") != null ? task.get("pickup_delivery_relationship") : task;
            chains.computeIfAbsent(key, k -> new ArrayList<>()).add(task);
        }
        return new ArrayList<>(chains.values());
    }

    /** Offers whose time has not run out; the others are dropped from the state. */
    private static List<Map<String, Object>> liveOffers(Map<String, Object> agent) {
        List<Map<String, Object>> offers = list(agent.get("new_tasks"));
        offers.removeIf(offer -> number(offer.get("expires_at")) <= System.currentTimeMillis());
        return new ArrayList<>(offers);
    }

    private static List<Object> offers(Map<String, Object> agent) {
        List<Object> offers = new ArrayList<>();
        for (Map<String, Object> offer : liveOffers(agent)) offers.add(offerReply(offer));
        return offers;
    }

    private static List<Object> offerReply(Map<String, Object> offer) {
        long left = Math.max(0, (number(offer.get("expires_at")) - System.currentTimeMillis()) / 1000);
        List<Object> tasks = new ArrayList<>();
        for (Map<String, Object> task : maps(offer.get("tasks"))) {
            Map<String, Object> copy = Json.copy(task);
            copy.put("time_left_in_seconds", left);
            copy.put("just_now", number(offer.get("just_now")));
            copy.put("accept_button", String.valueOf(number(offer.get("accept_button"))));
            tasks.add(copy);
        }
        return tasks;
    }

    /** The path through a list of tasks as an encoded polyline at the app's scale (1E6, PolylineOperations), or null for fewer than two places. */
    private static String polyline(List<Map<String, Object>> chain) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        int points = 0;
        for (Map<String, Object> task : chain) {
            if (task.get("job_latitude") == null || task.get("job_longitude") == null) continue;
            long lat = Math.round(Double.parseDouble(String.valueOf(task.get("job_latitude"))) * 1e6);
            long lng = Math.round(Double.parseDouble(String.valueOf(task.get("job_longitude"))) * 1e6);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
            points++;
        }
        return points < 2 ? null : out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
