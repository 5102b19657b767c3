/*
 * Stand-in for the app's own REST server, which can't be had here. It answers the app's POST
 * api/<name> calls (form-encoded, add_service as a JSON OrderRequest), GET photo/... with a
 * placeholder PNG, GET page/<name> with the seed's page and GET pay/wallet with a payment page that
 * always says unpaid (the gateway is a billing service), from state held in memory and loaded from
 * stubs/server/seed.json. Every answer is computed from that state and the request. The tests and
 * the start example run it on 127.0.0.1 with a free port and point ServerConfig's "sidra.host"
 * setting at it.
 */
package com.calmelin.sidra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import ir.hamsaa.persiandatepicker.api.PersianPickerDate;

public class SidraServer {

    private static final int PAGE_SIZE = 10;

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Set<String> verifiedPhones = new HashSet<>();
    private JsonObject state;

    public SidraServer() throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Loads the seed again, dropping everything the calls since have changed. */
    public synchronized void reset() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/seed.json"))) {
            state = JsonParser.parseReader(reader).getAsJsonObject();
        }
        sentCodes.clear();
        verifiedPhones.clear();
    }

    /** The server's data as it is now (users, orders, wallet, tickets, ...). */
    public synchronized JsonObject state() {
        return state;
    }

    /** The last code sent to a phone, as the SMS carried it. */
    public synchronized String sentCode(String phone) {
        return sentCodes.get(phone);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] answer;
        String type = "application/json; charset=utf-8";
        JsonObject page = path.startsWith("/page/") ? state().getAsJsonObject("pages").getAsJsonObject(path.substring(6)) : null;
        if (path.startsWith("/photo/")) {
            answer = photo(path);
            type = "image/png";
        } else if (page != null) {
            answer = html(page.get("title").getAsString(), page.get("text").getAsString());
            type = "text/html; charset=utf-8";
        } else if (path.equals("/pay/wallet")) {
            // The payment gateway is a billing service: this stand-in never takes a payment.
            Map<String, String> query = form(String.valueOf(exchange.getRequestURI().getRawQuery()));
            answer = html("پرداخت ناموفق", "پرداخت " + query.get("amount") + " تومان برای کاربر " + query.get("user_id") + " انجام نشد.");
            type = "text/html; charset=utf-8";
        } else if (path.startsWith("/api/") && exchange.getRequestMethod().equals("POST")) {
            String name = path.substring(5);
            String text = new String(body, StandardCharsets.UTF_8);
            JsonElement result;
            synchronized (this) {
                result = name.equals("add_service") ? addService(JsonParser.parseString(text).getAsJsonObject()) : call(name, form(text));
            }
            if (result == null) {
                status = 403;
                answer = "{\"status\":\"forbidden\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                answer = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } else {
            status = 404;
            answer = "{\"status\":\"not_found\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] html(String title, String text) {
        return ("<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A call's answer, null when its key is wrong (HTTP 403). */
    private JsonElement call(String name, Map<String, String> f) {
        if (!name.equals("setting") && !key().equals(f.get("mikhay"))) {
            return null;
        }
        switch (name) {
            case "setting":
                return object("support_tel", settings().get("support_tel"));
            case "phone_otp":
                return otp(f.get("action"), f.get("phone"), f.get("otp"));
            case "register":
                return register(f);
            case "main_page":
                return mainPage(f.get("user_id"));
            case "get_service_category":
                return categories();
            case "get_sub_service_category":
                return orEmpty(state.getAsJsonObject("sub_categories").get(f.get("cat_id")));
            case "get_search_category":
                return search(f.get("title"));
            case "get_city":
                return state.get("provinces");
            case "get_questions":
                return orEmpty(state.getAsJsonObject("questions").get(f.get("cat_id")));
            case "get_favorite_master":
                return favoriteMasters(f.get("cat_id"));
            case "get_master_info":
                return masterInfo(f.get("user_id"));
            case "get_norm_cancell_reason":
                JsonArray reasons = new JsonArray();
                state.getAsJsonArray("cancel_reasons").forEach(r -> reasons.add(object("title", r)));
                return reasons;
            case "check_discount_code":
                return status(state.getAsJsonObject("discounts").has(f.get("code")) ? "ok" : "not_valid");
            case "get_norm_info":
                return normInfo(f.get("user_id"));
            case "get_wallet_page":
                return page(rowsOf("wallet", f.get("user_id")), f.get("page"), "pages",
                        w -> object("date", w.get("date"), "time", w.get("time"), "description", w.get("description"),
                                "value", w.get("value"), "type", w.get("type"), "day", w.get("day")));
            case "norm_send_ticket":
                return sendTicket(f);
            case "norm_get_tickets":
                return page(rowsOf("tickets", f.get("user_id")), f.get("page"), "page",
                        t -> object("description", t.get("description"), "sender", t.get("sender")));
            case "get_norm_service":
                return page(rowsOf("orders", f.get("user_id")), f.get("page"), "page", this::orderRow);
            case "get_service_details":
                return serviceDetails(f.get("service_id"));
            case "norm_cancell_service":
                return cancel(f);
            case "norm_pay_service":
                return pay(f);
            case "set_score_service":
                return score(f);
            default:
                return status("unknown_call");
        }
    }

    // ---- sign-in and sign-up

    private JsonElement otp(String action, String phone, String code) {
        if ("send_otp".equals(action)) {
            String sent = String.format("%05d", random.nextInt(100000));
            sentCodes.put(phone, sent);
            // This stub sends no SMS. The code is only printed to standard output and kept in
            // sentCodes, where a test reads it back through sentCode, whereas the app's server
            // texts it to the phone.
            System.out.println("SMS to " + phone + ": کد ورود شما به سیدرا " + sent);
            return status("ok");
        }
        if ("verify_otp".equals(action) && code != null && code.equals(sentCodes.get(phone))) {
            verifiedPhones.add(phone);
            JsonObject user = find("users", u -> str(u, "phone").equals(phone));
            JsonObject answer = status("ok");
            answer.add("user", object("user_id", user == null ? "0" : str(user, "user_id")));
            return answer;
        }
        return status("wrong_code");
    }

    private JsonElement register(Map<String, String> f) {
        String phone = f.get("phone");
        String code = f.get("identifier_code");
        if (!verifiedPhones.contains(phone)) {
            return status("not_verified");
        }
        if (find("users", u -> str(u, "phone").equals(phone)) != null) {
            return status("already_registered");
        }
        if (!"0".equals(code) && find("users", u -> str(u, "user_code").equals(code)) == null) {
            return status("not_valid_identifier_code");
        }
        String id = nextId("users", "user_id");
        state.getAsJsonArray("users").add(object("user_id", id, "phone", phone, "first_name", f.get("first_name"),
                "last_name", f.get("last_name"), "city", f.get("city"), "user_code", "SID" + (1000 + Integer.parseInt(id)),
                "wallet", "0"));
        JsonObject answer = status("ok");
        answer.addProperty("user_id", id);
        return answer;
    }

    // ---- home and categories

    private JsonElement mainPage(String userId) {
        JsonObject user = user(userId);
        if (user == null) {
            return status("no_user");
        }
        JsonObject answer = object("user_city_title", cityTitle(str(user, "city")), "version", settings().get("version"));
        JsonArray slider = new JsonArray();
        state.getAsJsonArray("slider").forEach(slide -> slider.add(withPhotoUrl(slide.getAsJsonObject())));
        answer.add("slider", slider);
        JsonArray favorites = new JsonArray();
        state.getAsJsonArray("favorites").forEach(id -> favorites.add(withPhotoUrl(service(id.getAsString()))));
        answer.add("favorite_service", favorites);
        answer.add("services_category", categories());
        JsonObject paid = find("orders", o -> owns(o, userId) && str(o, "status").equals("5"));
        JsonObject priced = find("orders", o -> owns(o, userId) && str(o, "status").equals("4"));
        answer.add("end_service", paid == null ? JsonNull.INSTANCE
                : object("services_id", paid.get("id"), "full_name", masterName(paid)));
        answer.add("pay_service", priced == null ? JsonNull.INSTANCE
                : object("services_id", priced.get("id"), "full_name", masterName(priced), "price", priced.get("price")));
        return answer;
    }

    /** The category tree, with each service's photo as a full URL. */
    private JsonArray categories() {
        JsonArray categories = state.getAsJsonArray("categories").deepCopy();
        for (JsonElement group : categories) {
            JsonArray children = new JsonArray();
            group.getAsJsonObject().getAsJsonArray("child").forEach(child -> children.add(withPhotoUrl(child.getAsJsonObject())));
            group.getAsJsonObject().add("child", children);
        }
        return categories;
    }

    /** A copy of a seed row whose "photo" path is made a full URL on this server. */
    private JsonObject withPhotoUrl(JsonObject row) {
        JsonObject copy = row.deepCopy();
        copy.addProperty("photo", baseUrl() + str(row, "photo"));
        return copy;
    }

    /** A bookable service as the seed holds it (photo as a path), or null. */
    private JsonObject service(String id) {
        for (JsonObject service : children("categories")) {
            if (str(service, "id").equals(id)) {
                return service;
            }
        }
        return null;
    }

    /** The title of a bookable service or of one of its sub-categories; null for neither. */
    private String categoryTitle(String id) {
        JsonObject service = service(id);
        if (service != null) {
            return str(service, "title");
        }
        for (Map.Entry<String, JsonElement> subs : state.getAsJsonObject("sub_categories").entrySet()) {
            for (JsonElement sub : subs.getValue().getAsJsonArray()) {
                if (str(sub.getAsJsonObject(), "id").equals(id)) {
                    return str(sub.getAsJsonObject(), "parent_title");
                }
            }
        }
        return null;
    }

    private JsonArray search(String text) {
        JsonArray found = new JsonArray();
        for (JsonObject service : children("categories")) {
            if (text != null && str(service, "title").contains(text)) {
                found.add(object("id", service.get("id"), "parent_title", service.get("title"),
                        "under_cat_num", service.get("under_cat_num")));
            }
        }
        return found;
    }

    private String cityTitle(String cityId) {
        for (JsonObject city : children("provinces")) {
            if (str(city, "id").equals(cityId)) {
                return str(city, "title");
            }
        }
        return "";
    }

    // ---- workers

    private JsonArray favoriteMasters(String catId) {
        JsonArray masters = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("masters")) {
            JsonObject master = e.getAsJsonObject();
            if (master.getAsJsonArray("categories").contains(new JsonPrimitive(catId))) {
                masters.add(object("id", master.get("id"), "full_name", master.get("full_name"), "star", master.get("star"),
                        "description", master.get("description"), "p_photo", baseUrl() + str(master, "p_photo")));
            }
        }
        return masters;
    }

    private JsonElement masterInfo(String id) {
        JsonObject master = master(id);
        if (master == null) {
            return status("no_master");
        }
        return object("full_name", master.get("full_name"), "star", master.get("star"), "description",
                master.get("description"), "p_photo", baseUrl() + str(master, "p_photo"));
    }

    private String masterName(JsonObject order) {
        JsonObject master = master(str(order, "master_id"));
        return master == null ? "null" : str(master, "full_name");
    }

    // ---- orders

    private JsonElement addService(JsonObject request) {
        JsonObject info = request.getAsJsonObject("orderInfo");
        if (info == null || !key().equals(str(info, "mikhay"))) {
            return null;
        }
        if (user(str(info, "user_id")) == null || categoryTitle(str(info, "cat_id")) == null) {
            return status("not_valid");
        }
        JsonArray answers = request.has("answer") ? request.getAsJsonArray("answer") : new JsonArray();
        String price = "0";
        for (JsonElement answer : answers) {
            JsonObject question = answer.getAsJsonObject();
            if (str(question, "type").equals("price") && question.has("fields")) {
                price = str(question.getAsJsonArray("fields").get(0).getAsJsonObject(), "price");
            }
        }
        JsonObject order = object("id", nextId("orders", "id"), "user_id", info.get("user_id"), "cat_id", info.get("cat_id"),
                "price", price, "status", "0",
                "master_id", str(info, "master_select_type").equals("selected") ? str(info, "master_id") : "0",
                "address", info.get("address"), "latitude", info.get("latitude"), "longitude", info.get("longitude"),
                "date_item", info.get("date_item"), "time_item", info.get("time_item"), "pay_type", info.get("pay_type"),
                "description", info.get("description"), "master_select_type", info.get("master_select_type"));
        order.add("answers", answers);
        state.getAsJsonArray("orders").add(order);
        return status("ok");
    }

    /** One row of the orders list; a worker's name reads "null" while none has taken the order. */
    private JsonObject orderRow(JsonObject order) {
        JsonObject master = master(str(order, "master_id"));
        JsonObject service = service(str(order, "cat_id"));
        String status = str(order, "status");
        return object("id", order.get("id"), "price", order.get("price"), "status", status, "address", order.get("address"),
                "date_item", order.get("date_item"), "time_item", order.get("time_item"),
                "category_title", categoryTitle(str(order, "cat_id")), "pay_type", order.get("pay_type"),
                "p_photo", baseUrl() + (master != null ? str(master, "p_photo") : service != null ? str(service, "photo") : "photo/public/logo.png"),
                "full_name", master == null ? "null" : str(master, "full_name"),
                "phone", master == null ? "0" : str(master, "phone"),
                "pay_status", status.equals("5") || status.equals("6") ? "1" : "0",
                "latitude", order.get("latitude"), "longitude", order.get("longitude"));
    }

    private JsonElement serviceDetails(String id) {
        JsonObject order = find("orders", o -> str(o, "id").equals(id));
        if (order == null) {
            return status("no_service");
        }
        JsonArray radio = new JsonArray();
        JsonArray checkbox = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("answers")) {
            JsonObject question = e.getAsJsonObject();
            JsonArray fields = new JsonArray();
            if (question.has("fields")) {
                question.getAsJsonArray("fields").forEach(field -> fields.add(object("answer", field.getAsJsonObject().get("answer"))));
            }
            JsonObject row = object("question", question.get("question"));
            row.add("fields", fields);
            if (str(question, "type").equals("radio")) {
                radio.add(row);
            } else if (str(question, "type").equals("checkbox")) {
                checkbox.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("radio_item", radio);
        answer.add("checkbox_item", checkbox);
        return answer;
    }

    private JsonElement cancel(Map<String, String> f) {
        JsonObject order = ownOrder(f, "0", "1");
        if (order == null) {
            return status("not_allowed");
        }
        order.addProperty("status", "2");
        order.addProperty("cancel_title", f.get("title"));
        order.addProperty("cancel_description", f.get("description"));
        return status("ok");
    }

    private JsonElement pay(Map<String, String> f) {
        JsonObject order = ownOrder(f, "4");
        if (order == null) {
            return status("not_allowed");
        }
        long price = Long.parseLong(str(order, "price"));
        JsonObject discounts = state.getAsJsonObject("discounts");
        if (discounts.has(f.get("code"))) {
            price -= price * discounts.get(f.get("code")).getAsLong() / 100;
        }
        JsonObject user = user(f.get("user_id"));
        long wallet = Long.parseLong(str(user, "wallet"));
        if (wallet < price) {
            return status("not_enough_wallet");
        }
        user.addProperty("wallet", String.valueOf(wallet - price));
        PersianPickerDate today = PersianPickerDate.today();
        state.getAsJsonArray("wallet").add(object("user_id", f.get("user_id"),
                "date", today.getPersianYear() + "/" + today.getPersianMonth() + "/" + today.getPersianDay(),
                "time", new SimpleDateFormat("HH:mm").format(new Date()), "description", "پرداخت سفارش " + str(order, "id"),
                "value", String.valueOf(price), "type", "dec", "day", today.getPersianDayOfWeekName()));
        order.addProperty("status", "5");
        return status("ok");
    }

    private JsonElement score(Map<String, String> f) {
        JsonObject order = ownOrder(f, "5");
        if (order == null) {
            return status("not_allowed");
        }
        order.addProperty("score", f.get("score"));
        order.addProperty("comment", f.get("comment"));
        order.addProperty("status", "6");
        return status("ok");
    }

    /** The caller's own order named by service_id, if its status is one of those given. */
    private JsonObject ownOrder(Map<String, String> f, String... statuses) {
        JsonObject order = find("orders", o -> str(o, "id").equals(f.get("service_id")) && owns(o, f.get("user_id")));
        return order != null && List.of(statuses).contains(str(order, "status")) ? order : null;
    }

    // ---- profile, wallet and tickets

    private JsonElement normInfo(String userId) {
        JsonObject user = user(userId);
        if (user == null) {
            return status("no_user");
        }
        return object("first_name", user.get("first_name"), "last_name", user.get("last_name"), "phone", user.get("phone"),
                "user_code", user.get("user_code"), "city_title", cityTitle(str(user, "city")), "wallet", user.get("wallet"));
    }

    private JsonElement sendTicket(Map<String, String> f) {
        if (user(f.get("user_id")) == null) {
            return status("no_user");
        }
        state.getAsJsonArray("tickets").add(object("user_id", f.get("user_id"), "title", f.get("title"),
                "description", f.get("description"), "sender", "norm"));
        return status("ok");
    }

    // ---- helpers

    /** A user's rows of a list, newest (last added) first. */
    private JsonArray rowsOf(String list, String userId) {
        JsonArray rows = new JsonArray();
        JsonArray all = state.getAsJsonArray(list);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (owns(all.get(i).getAsJsonObject(), userId)) {
                rows.add(all.get(i));
            }
        }
        return rows;
    }

    /** Page number `page` (from 0) of the rows, ten a page, with the number of pages under pagesKey. */
    private JsonObject page(JsonArray rows, String page, String pagesKey, Function<JsonObject, JsonObject> row) {
        int from = Integer.parseInt(page) * PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, rows.size()); i++) {
            list.add(row.apply(rows.get(i).getAsJsonObject()));
        }
        JsonObject answer = object(pagesKey, String.valueOf((rows.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        answer.add("list", list);
        return answer;
    }

    private JsonObject find(String list, Predicate<JsonObject> test) {
        for (JsonElement e : state.getAsJsonArray(list)) {
            if (test.test(e.getAsJsonObject())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject user(String id) {
        return find("users", u -> str(u, "user_id").equals(id));
    }

    private JsonObject master(String id) {
        return find("masters", m -> str(m, "id").equals(id));
    }

    /** Every child of a two-level seed list ("categories" or "provinces"). */
    private List<JsonObject> children(String list) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonElement group : state.getAsJsonArray(list)) {
            group.getAsJsonObject().getAsJsonArray("child").forEach(child -> children.add(child.getAsJsonObject()));
        }
        return children;
    }

    private static boolean owns(JsonObject row, String userId) {
        return str(row, "user_id").equals(userId);
    }

    private String nextId(String list, String idKey) {
        int max = 0;
        for (JsonElement e : state.getAsJsonArray(list)) {
            max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), idKey)));
        }
        return String.valueOf(max + 1);
    }

    private JsonObject settings() {
        return state.getAsJsonObject("settings");
    }

    private String key() {
        return str(settings(), "key");
    }

    private static JsonElement orEmpty(JsonElement element) {
        return element == null ? new JsonArray() : element;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject status(String status) {
        return object("status", status);
    }

    /** An object from key, value pairs; a value is a JsonElement or its text. */
    private static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) {
                object.add((String) pairs[i], (JsonElement) value);
            } else {
                object.addProperty((String) pairs[i], value == null ? null : value.toString());
            }
        }
        return object;
    }

    /** A small solid PNG, its colour taken from the path, for every photo URL handed out. */
    private static byte[] photo(String path) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
