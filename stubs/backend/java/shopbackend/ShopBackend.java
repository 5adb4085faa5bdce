// Stand-in for the shop backend that the app's APIWorker calls: it serves categories, products with
// options and prices, cities and addresses, promo codes, order setup data, orders (placing, history,
// details, rating, reorder) and crash reports, computed from in-memory state seeded from the classpath
// resource /shop-seed.json. It listens on 127.0.0.1 only, on a free port.
package shopbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shop backend for tests and the start command. Paths are relative to {@link #baseUrl()}; pages are
 * 1-based with {@value #PAGE} entries and an empty page ends paging. A bad body or unknown id gets
 * {"IsSucceeded": false}, an unknown path 404. There is one user; orders are newest first, and a promo
 * code counts as used once an order carries it.
 */
public class ShopBackend {

    private static final int PAGE = 4;

    private final HttpServer server;
    private final String root;
    private String currency;
    private JsonObject setup;
    private List<JsonObject> categories, products, cities, promos;
    private final List<JsonObject> addresses = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> crashReports = new ArrayList<>();
    private final List<String> refused = new ArrayList<>();

    /** Loads the seed from the classpath resource "/shop-seed.json" and starts serving. */
    public static ShopBackend start() {
        try {
            ShopBackend backend = new ShopBackend();
            backend.reset();
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ShopBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Drops every change and loads the seed again. */
    public synchronized void reset() {
        JsonObject seed;
        try (Reader in = new InputStreamReader(ShopBackend.class.getResourceAsStream("/shop-seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        addresses.clear();
        orders.clear();
        crashReports.clear();
        refused.clear();
        currency = seed.get("Currency").getAsString();
        setup = seed.getAsJsonObject("Setup");
        categories = objects(seed.getAsJsonArray("Categories"));
        products = objects(seed.getAsJsonArray("Products"));
        cities = objects(seed.getAsJsonArray("Cities"));
        promos = objects(seed.getAsJsonArray("PromotionCodes"));
        for (JsonObject product : products) {
            for (JsonObject image : objects(product.getAsJsonArray("ProductItemImageModel"))) {
                image.addProperty("Url", root + image.get("Url").getAsString());
            }
            for (JsonObject price : objects(product.getAsJsonArray("ProductItemPriceModel"))) {
                price.addProperty("CurrancyDisplayName", currency);
            }
            if (!product.has("ProductItemOptions")) product.add("ProductItemOptions", new JsonArray());
            for (JsonObject option : objects(product.getAsJsonArray("ProductItemOptions"))) {
                for (JsonObject item : objects(option.getAsJsonArray("OptionItems"))) item.addProperty("IsSelected", false);
            }
            product.addProperty("HasOptions", product.getAsJsonArray("ProductItemOptions").size() > 0);
            if (!product.has("IncludedInTotalPriceLimitation")) {
                product.addProperty("IncludedInTotalPriceLimitation", false);
                product.addProperty("OrderTotalPriceLimitation", 0);
            }
        }
        for (JsonObject address : objects(seed.getAsJsonArray("Addresses"))) {
            addresses.add(address(address, address.get("Id").getAsInt()));
        }
        // Seed orders are listed newest first and priced like new ones.
        for (JsonObject past : objects(seed.getAsJsonArray("Orders"))) {
            JsonObject order = price(past);
            for (String key : new String[]{"Id", "Status", "IsRated", "CreationDate"}) order.add(key, past.get(key));
            orders.add(order);
        }
    }

    /** "http://127.0.0.1:PORT/api/", ending with "/" as RetrofitClient.BASE_URL must. */
    public String baseUrl() {
        return root + "api/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized List<JsonObject> crashReports() {
        return new ArrayList<>(crashReports);
    }

    public synchronized List<JsonObject> addresses() {
        return new ArrayList<>(addresses);
    }

    /** Answers the endpoint, e.g. "Order/GetOrderSetupData", with 404 and no body until reset. */
    public synchronized void refuse(String name) {
        refused.add(name);
    }

    public synchronized List<JsonObject> products() {
        return new ArrayList<>(products);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject reply = null;
        if (path.startsWith("/api/") && !refused.contains(path.substring(5))) {
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = route(path.substring(5), query(exchange.getRequestURI().getRawQuery()), body);
            } catch (RuntimeException e) {
                reply = new JsonObject();
                reply.addProperty("IsSucceeded", false);
            }
        }
        byte[] bytes = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonObject route(String name, Map<String, String> q, String body) {
        switch (name) {
            case "Category/GetBrandCategories":
                return categoryPage(known(with(categories, "BrandId", number(q, "brandId"))), number(q, "pageNumber"));
            case "Category/GetSubCategories":
                int parentId = one(categories, number(q, "parentCategoryId")).get("Id").getAsInt();
                return categoryPage(with(categories, "ParentId", parentId), number(q, "pageNumber"));
            case "Product/GetCategoryItemsByCity":
                int categoryId = one(categories, number(q, "categoryId")).get("Id").getAsInt();
                return productPage(with(products, "CategoryId", categoryId), number(q, "pageNumber"));
            case "Product/GetAlsoPeopleAddedItems":
                return productPage(brandProducts(number(q, "brandId")), number(q, "pageNumber"));
            case "Product/GetProductFullDetails":
                return one(products, number(q, "productId"));
            case "Order/CheckPromotionCode":
                return promoCheck(q.get("promotionCode"));
            case "Order/GetOrderSetupData":
                return setup;
            case "Order/GetUserAddresses":
                return reply("Addresses", array(addresses));
            case "Order/GetAddressCities":
                return reply("Cities", array(known(with(cities, "CountryId", number(q, "countryId")))));
            case "Order/AddNewCustomerAddress":
                addresses.add(0, address(parse(body), next(addresses)));
                return reply(null, null);
            case "Order/AddOrder":
                JsonObject order = price(parse(body));
                order.addProperty("Id", next(orders));
                order.addProperty("Status", 1);
                order.addProperty("IsRated", false);
                order.addProperty("CreationDate", LocalDateTime.now(ZoneOffset.UTC).withNano(0)
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
                orders.add(0, order);
                return reply(null, null);
            case "Order/GetUserOrders":
                JsonArray history = new JsonArray();
                for (JsonObject o : page(orders, number(q, "pageNumber"))) {
                    history.add(pick(o, "Id", "CreationDate", "Status", "IsRated"));
                }
                return reply("UserOrderModel", history);
            case "Order/GetOrderWithItemOptionsDetails":
                return one(orders, number(q, "id"));
            case "Order/RateOrder":
                JsonObject rating = parse(body);
                JsonObject rated = one(orders, rating.get("OrderId").getAsInt());
                rated.addProperty("RateValue", rating.get("RateValue").getAsDouble());
                rated.addProperty("CustomerFeedback", rating.get("CustomerFeedback").getAsString());
                rated.addProperty("IsRated", true);
                return reply(null, null);
            case "Order/GetReorderDetails":
                return reorder(number(q, "id"));
            case "Common/ApplicationLogException":
                JsonObject report = parse(body);
                if (!report.has("StackTrace")) throw new IllegalArgumentException("no stack trace");
                crashReports.add(report);
                return reply(null, null);
            default:
                return null;
        }
    }

    private JsonObject categoryPage(List<JsonObject> found, int pageNumber) {
        JsonArray models = new JsonArray();
        for (JsonObject category : page(found, pageNumber)) {
            JsonObject model = pick(category, "Id", "Name");
            model.addProperty("HasSubCategory", !with(categories, "ParentId", category.get("Id").getAsInt()).isEmpty());
            models.add(model);
        }
        return reply("CategoryModel", models);
    }

    private JsonObject productPage(List<JsonObject> found, int pageNumber) {
        JsonArray items = new JsonArray();
        for (JsonObject product : page(found, pageNumber)) {
            JsonObject item = pick(product, "Id", "Name");
            item.add("Url", first(product, "ProductItemImageModel").get("Url"));
            item.add("Price", first(product, "ProductItemPriceModel").get("Price"));
            item.addProperty("CurrencyAbbreviation", currency);
            items.add(item);
        }
        return reply("ProductItems", items);
    }

    /** Products whose category leads up to a top category of the brand. */
    private List<JsonObject> brandProducts(int brandId) {
        known(with(categories, "BrandId", brandId));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : products) {
            JsonObject category = one(categories, product.get("CategoryId").getAsInt());
            while (!category.has("BrandId")) category = one(categories, category.get("ParentId").getAsInt());
            if (category.get("BrandId").getAsInt() == brandId) found.add(product);
        }
        return found;
    }

    private JsonObject promoCheck(String code) {
        JsonObject promo = promo(code);
        int status = status(promo);
        JsonObject reply = reply(null, null);
        reply.addProperty("PromotionCodeStatus", status);
        reply.addProperty("MinimumOrderAmount", amount(promo, "MinimumOrderAmount"));
        if (promo != null) {
            reply.add("PromotionType", promo.get("PromotionType"));
            reply.add("Value", promo.get("Value"));
        }
        return reply;
    }

    private JsonObject promo(String code) {
        for (JsonObject promo : promos) {
            if (promo.get("Code").getAsString().equalsIgnoreCase(code)) return promo;
        }
        return null;
    }

    /** 2 unknown, 0 expired, 1 already used by this user, 4 valid. */
    private int status(JsonObject promo) {
        if (promo == null) return 2;
        if (LocalDate.now().isAfter(LocalDate.parse(promo.get("ExpiryDate").getAsString()))) return 0;
        for (JsonObject order : orders) {
            if (order.has("PromotionCode") && order.get("PromotionCode").equals(promo.get("Code"))) return 1;
        }
        return 4;
    }

    /** A full address from {Name, CityId, Address}, with its city's name and delivery fee. */
    private JsonObject address(JsonObject body, int id) {
        JsonObject city = one(cities, body.get("CityId").getAsInt());
        String name = body.get("Name").getAsString().trim();
        String text = body.get("Address").getAsString().trim();
        if (name.isEmpty() || text.isEmpty()) throw new IllegalArgumentException("empty address field");
        JsonObject address = new JsonObject();
        address.addProperty("Id", id);
        address.addProperty("Name", name);
        address.add("CityId", city.get("Id"));
        address.add("CityName", city.get("Name"));
        address.addProperty("Address", text);
        address.add("DeliveryFees", city.get("DeliveryFees"));
        return address;
    }

    /**
     * Prices an AddOrder body the way CheckOutOrder totals it: items (price + chosen options) × quantity,
     * then the promo discount, then the balance, tax on what remains, and the address's delivery fee.
     */
    private JsonObject price(JsonObject body) {
        JsonObject address = one(addresses, body.get("ShippingAddressId").getAsInt());
        JsonArray items = new JsonArray();
        double subTotal = 0;
        for (JsonObject line : objects(body.getAsJsonArray("OrderItems"))) {
            JsonObject product = one(products, line.get("ItemID").getAsInt());
            JsonObject price = one(objects(product.getAsJsonArray("ProductItemPriceModel")), line.get("PriceId").getAsInt());
            int quantity = line.get("Quantity").getAsInt();
            if (quantity < 1) throw new IllegalArgumentException("quantity " + quantity);
            double unit = price.get("Price").getAsDouble();
            JsonArray chosen = line.has("OrderItemOptions") ? line.getAsJsonArray("OrderItemOptions") : new JsonArray();
            for (JsonObject option : objects(chosen)) {
                String id = option.get("ProductOptionItemId").getAsString();
                if (!id.isEmpty()) unit += optionItem(product, Integer.parseInt(id)).get("Price").getAsDouble();
            }
            JsonObject item = pick(product, "Name", "CategoryId");
            item.add("ProductId", product.get("Id"));
            item.add("PriceId", price.get("Id"));
            item.add("Url", first(product, "ProductItemImageModel").get("Url"));
            item.addProperty("Quantity", quantity);
            item.addProperty("Price", round(unit));
            item.addProperty("Instructions", line.has("SpecialInstructions") ? line.get("SpecialInstructions").getAsString() : "");
            items.add(item);
            subTotal += unit * quantity;
        }
        if (items.size() == 0) throw new IllegalArgumentException("empty cart");
        subTotal = round(subTotal);
        JsonObject order = new JsonObject();
        double discount = 0;
        String code = body.has("PromotionCode") ? body.get("PromotionCode").getAsString().trim() : "";
        if (!code.isEmpty()) {
            JsonObject promo = promo(code);
            if (status(promo) != 4 || subTotal < amount(promo, "MinimumOrderAmount")) throw new IllegalArgumentException("promo " + code);
            double value = promo.get("Value").getAsDouble();
            discount = promo.get("PromotionType").getAsInt() == 0 ? round(value / 100.0 * subTotal) : Math.min(value, subTotal);
            order.add("PromotionCode", promo.get("Code"));
        }
        double remaining = subTotal - discount;
        double redeemed = 0;
        if (body.has("DeductFromBalance") && body.get("DeductFromBalance").getAsString().equals("true")) {
            redeemed = Math.min(setup.get("UserBalance").getAsDouble(), remaining);
            setup.addProperty("UserBalance", round(setup.get("UserBalance").getAsDouble() - redeemed));
        }
        remaining -= redeemed;
        double tax = setup.get("Tax").getAsDouble();
        double delivery = address.get("DeliveryFees").getAsDouble();
        order.add("OrderItems", items);
        order.add("ShippingAddressId", address.get("Id"));
        order.addProperty("SpecialInstructions", body.has("SpecialInstructions") ? body.get("SpecialInstructions").getAsString() : "");
        order.addProperty("Tax", tax);
        order.addProperty("CurrencyAbbreviation", currency);
        order.addProperty("DeliveryFees", delivery);
        order.addProperty("DiscountAmount", discount);
        order.addProperty("RedemptionAmount", redeemed);
        order.addProperty("SubTotalAmount", subTotal);
        order.addProperty("TaxAmount", round(tax * remaining));
        order.addProperty("TotalAmount", round(remaining + tax * remaining + delivery));
        return order;
    }

    private static JsonObject optionItem(JsonObject product, int id) {
        for (JsonObject option : objects(product.getAsJsonArray("ProductItemOptions"))) {
            List<JsonObject> found = with(objects(option.getAsJsonArray("OptionItems")), "ProductOptionItemId", id);
            if (!found.isEmpty()) return found.get(0);
        }
        throw new IllegalArgumentException("unknown option item " + id);
    }

    /** The order's items as basket lines, priced at their product's current price; empty and false when unknown. */
    private JsonObject reorder(int id) {
        List<JsonObject> found = with(orders, "Id", id);
        JsonArray data = new JsonArray();
        for (JsonObject order : found) {
            for (JsonObject item : objects(order.getAsJsonArray("OrderItems"))) {
                JsonObject product = one(products, item.get("ProductId").getAsInt());
                JsonObject datum = pick(item, "Name", "Url", "CategoryId", "PriceId", "Quantity", "Instructions");
                datum.add("Id", product.get("Id"));
                datum.add("Label", product.get("Name"));
                datum.addProperty("CurrencyAbbreviation", currency);
                datum.add("Price", one(objects(product.getAsJsonArray("ProductItemPriceModel")), item.get("PriceId").getAsInt()).get("Price"));
                data.add(datum);
            }
        }
        JsonObject reply = reply("Data", data);
        reply.addProperty("IsSucceeded", !found.isEmpty());
        return reply;
    }

    /** {"IsSucceeded": true} plus the given member, if any. */
    private static JsonObject reply(String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("IsSucceeded", true);
        if (key != null) reply.add(key, value);
        return reply;
    }

    private static JsonObject parse(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static int number(Map<String, String> q, String key) {
        return Integer.parseInt(q.get(key));
    }

    private static double amount(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    private static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static List<JsonObject> page(List<JsonObject> list, int pageNumber) {
        if (pageNumber < 1) throw new IllegalArgumentException("page " + pageNumber);
        int from = Math.min((pageNumber - 1) * PAGE, list.size());
        return list.subList(from, Math.min(from + PAGE, list.size()));
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array) list.add(element.getAsJsonObject());
        return list;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) array.add(o);
        return array;
    }

    private static List<JsonObject> with(List<JsonObject> list, String key, int value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list) {
            if (o.has(key) && o.get(key).getAsInt() == value) found.add(o);
        }
        return found;
    }

    /** The list itself; an empty one means the id asked for is unknown. */
    private static List<JsonObject> known(List<JsonObject> found) {
        if (found.isEmpty()) throw new IllegalArgumentException("unknown id");
        return found;
    }

    private static JsonObject one(List<JsonObject> list, int id) {
        return known(with(list, "Id", id)).get(0);
    }

    private static JsonObject first(JsonObject o, String key) {
        return o.getAsJsonArray(key).get(0).getAsJsonObject();
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) copy.add(key, o.get(key));
        return copy;
    }

    private static int next(List<JsonObject> list) {
        int max = 0;
        for (JsonObject o : list) max = Math.max(max, o.get("Id").getAsInt());
        return max + 1;
    }
}
