/*
 * Stand-in for the notary office's server GXEx.AppServer, which can't be had here: the work of
 * each call the app makes, dispatched on Action and target (verb and HTTP method are not used:
 * the app sends them inconsistently). Replies use the envelope the app's ClientResult parses:
 * {"success": true|false, "message": "...", "params": {...}}, always HTTP 200 for business errors.
 */
package appserver;

import appserver.AppServer.Call;
import appserver.AppServer.Response;
import appserver.AppServer.Upload;
import appserver.Store.StoredFile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import static appserver.Store.decimal;
import static appserver.Store.number;
import static appserver.Store.str;

final class Service {

    private static final String SERVICE = "/GXEx.AppServer/service/";
    private static final String JSON = "application/json; charset=UTF-8";
    private static final List<String> SMS_BEHAVIORS =
            Arrays.asList("userLogin", "register", "findbackPassword", "resetPassword");
    /** Actions that answer for the session's user only. */
    private static final Set<String> SESSION_ACTIONS = Set.of("AppLoginUsers", "AppAuthUsers", "MemberFocus",
            "JusticeCases", "NoncertPartnerQuery", "Payment", "AppConfig", "UserAddress", "UserBookingOrder",
            "AppCertRequest", "WebUserInvoiceApply", "AppUserFile");
    private static final String[] USER_FIELDS = {"id", "loginName", "name", "phone", "email", "identityCard",
            "userState", "courtName", "courtAddress", "certRequsetObjectId", "gender", "memberSource",
            "identityType", "memberLevel", "userIdentity", "dirty", "ifCertifited"};

    final Store store;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    Service(Store store) {
        this.store = store;
    }

    Response handle(Call c) {
        String path = c.path;
        if (path.equals("/app/upload/gxexapp-android-version-info.json")) {
            return envelope(true, "", store.setting("versionInfo").deepCopy());
        }
        if (path.equals("/privacy-policy.html")) {
            return html(Pages.privacy(store));
        }
        if (path.startsWith("/app/upload/") && path.endsWith(".apk")) {
            // No real package can be built here; a non-empty body lets the download run.
            return new Response(200, "application/vnd.android.package-archive",
                    "Stand-in for the app's package: not an APK.".getBytes(StandardCharsets.UTF_8));
        }
        if (!path.startsWith(SERVICE)) {
            return notFound();
        }
        String rest = path.substring(SERVICE.length());
        if (rest.startsWith("images/")) {
            return new Response(200, "image/png", Pages.png(rest));
        }
        if (rest.startsWith("files/")) {
            byte[] pdf = Pages.filePdf(store, rest.substring("files/".length()));
            return pdf == null ? notFound() : new Response(200, "application/pdf", pdf);
        }
        if (c.action == null) {
            return notFound();
        }
        String userId = c.sid == null ? null : store.sessions.get(c.sid);
        c.user = userId == null ? null : store.find("users", userId);
        if (c.action.equals("DataView")) {
            return html(Pages.dataView(store, c));
        }
        if (c.action.equals("AppUserDownloadFile")) {
            StoredFile f = store.files.get(c.p("uuid"));
            return f == null ? notFound() : new Response(200, f.contentType, f.bytes);
        }
        String target = c.target == null ? "" : c.target;
        boolean needsSession = SESSION_ACTIONS.contains(c.action) && !target.equals("appUserLogout")
                || c.action.equals("AppUsers") && target.equals("removeAccount");
        if (needsSession && c.user == null) {
            return fail("请先登录");
        }
        switch (c.action + "." + target) {
            case "AppUsers.appUserLogin": return login(c);
            case "AppUsers.getSMSCode": return getSmsCode(c);
            case "AppUsers.validateSMSCode": return validateSmsCode(c);
            case "AppUsers.registerAppUser": return register(c);
            case "AppUsers.userFindbackPassword": return newPassword(c, store.userBy("phone", c.p("phone")), "findbackPassword");
            case "AppUsers.removeAccount": return removeAccount(c);
            case "AppLoginUsers.getUserInfo": return userInfo(c);
            case "AppLoginUsers.certificatedAppUser": return certificate(c);
            case "AppLoginUsers.resetAppUserPassword":
                if (!c.user.get("phone").getAsString().equals(c.p("phone"))) {
                    return fail("手机号码与当前账户不符");
                }
                return newPassword(c, c.user, "resetPassword");
            case "AppLoginUsers.getIMAcount":
                return ok(params("IMAaccount", str(c.user, "xmppAccount"), "IMPassword", str(c.user, "xmppPassword"),
                        "IMAccountEnable", true));
            case "AppLoginUsers.myMessage": return myMessages(c);
            case "AppLoginUsers.setMessageReaded": return readMessage(c);
            case "AppLoginUsers.setMessageDeleted": return deleteMessages(c);
            case "AppLoginUsers.appUserLogout":
                if (c.sid != null) {
                    store.sessions.remove(c.sid);
                }
                return ok(new JsonObject());
            case "AppLoginUsers.sysFeedback": return feedback(c);
            case "AppLoginUsers.userChatHistory":
                return ok(page(sorted(store.mine("chatHistory", uid(c)), "sentDate", true), c, 10));
            case "AppAuthUsers.myBusinesses": return myBusinesses(c);
            case "AppAuthUsers.myCommissionBusinesses":
                return ok(page(sorted(filter(store.mine("commissions", uid(c)), stateIs("state", c.p("varState"))),
                        "createTime", true), c, 20));
            case "AppAuthUsers.myBooking": return myBookings(c);
            case "AppAuthUsers.listUserOrder": return orders(c);
            case "AppAuthUsers.myEvaluate": return myEvaluations(c);
            case "AppAuthUsers.saveUserEvaluate": return saveEvaluation(c);
            case "AppAuthUsers.saveUserComplaint": return saveComplaint(c);
            case "AppAuthUsers.myComplaint":
                return ok(page(sorted(filter(store.mine("complaints", uid(c)), stateIs("state", c.p("varState"))),
                        "stamp", true), c, 20));
            case "AppAuthUsers.myCanApplyInvoice": return invoices(c);
            case "AppAuthUsers.myFinRegulatoryPlan":
                return ok(page(sorted(store.mine("finPlans", uid(c)), "createDate", true), c, 20));
            case "AppAuthUsers.addFinRegulatoryPlan": return addFinPlan(c);
            case "AppAuthUsers.myOfflineBusinesses": return certificates(c);
            case "AppAuthUsers.myCopyReApply":
                return ok(page(sorted(store.mine("copyReapplies", uid(c)), "stamp", true), c, 20));
            case "AppAuthUsers.makeCopyArgs": return copyArgs(c);
            case "AppAuthUsers.addCertRequestCopyReapply": return addCopyReapply(c);
            case "AppAuthUsers.certRequestRefundApply": return refundApply(c);
            case "AppBanner.listOfBanners": return banners(c);
            case "AppNews.listOfNews": return news(c);
            case "AppDictionary.": return dictionary(c);
            case "AppConfig.appConfig": return ok(params("xmppConfig", xmppConfig(c.user)));
            case "JusticeAuction.listPreOpenJusticeAuctionGoods": return preOpenGoods(c);
            case "JusticeAuction.listJusticeAuctionGoods": return goodsList(c);
            case "JusticeAuction.listSearchKeywords": return ok(params("list", gson.toJsonTree(store.keywords)));
            case "JusticeAuction.getJusticeAuctionGoodsById": return goodsById(c);
            case "JusticeCases.countJusticeAssistCases": return countCases(c);
            case "JusticeCases.justiceAssistCases": return courtCases(c);
            case "MemberFocus.getUserFocusList": return focusList(c);
            case "NoncertPartnerQuery.queryNoncertRequest": return agencyCases(c);
            case "NoncertPartnerQuery.queryQuest": return agencySteps(c);
            case "Payment.supportedPayWay": return ok(params("list", store.setting("payment").get("payWays").deepCopy()));
            case "Payment.doPayment": return doPayment(c);
            case "Payment.monitorPaymentOrder": return monitorPayment(c);
            case "UploadFile.":
            case "AppUserFile.uploadFile": return upload(c);
            case "UserAddress.getUserDefaultAddressByUserId": return defaultAddress(c);
            case "UserAddress.getUserAddressListByUserId": return ok(params("list", array(store.mine("addresses", uid(c)))));
            case "UserAddress.addUserAddress": return saveAddress(c, true);
            case "UserAddress.editUserAddress": return saveAddress(c, false);
            case "UserAddress.deleteUserAddressById": return deleteAddress(c);
            case "UserBookingOrder.addUserBookingOrder": return addBooking(c);
            case "UserBookingOrder.cancelUserBookingOrder": return cancelBooking(c);
            case "UserBookingOrder.userSignIn": return signIn(c);
            case "AppCertRequest.applyCertRequest": return applyCertRequest(c);
            case "WebUserInvoiceApply.applyInvoice": return applyInvoice(c);
            default: return fail("未知的请求：" + c.action + (target.isEmpty() ? "" : "." + target));
        }
    }

    // ---- accounts ------------------------------------------------------------------------------

    private Response login(Call c) {
        JsonObject user;
        if ("phone".equals(c.p("behavior"))) {
            String phone = c.p("phone");
            user = store.userBy("phone", phone);
            if (user == null) {
                return fail("该手机号尚未注册");
            }
            if (!codeMatches(phone, "userLogin", c.p("SMSCode"))) {
                return fail("验证码错误或已失效");
            }
            store.smsCodes.remove(phone + "|userLogin");
        } else {
            String name = c.p("loginName");
            user = store.userBy("loginName", name);
            if (user == null) {
                user = store.userBy("phone", name);
            }
            if (user == null || c.p("password") == null || !c.p("password").equals(str(user, "password"))) {
                return fail("用户名或密码错误");
            }
        }
        String sid = token(16);
        store.sessions.put(sid, str(user, "id"));
        Response r = envelope(true, "登录成功", params("ent", ent(user), "xmppConfig", xmppConfig(user)));
        r.setCookie = AppServer.SESSION_COOKIE + "=" + sid + "; Path=/; HttpOnly";
        return r;
    }

    private Response getSmsCode(Call c) {
        String phone = c.p("phone"), behavior = c.p("behavior");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号码");
        }
        if (!SMS_BEHAVIORS.contains(behavior)) {
            return fail("不支持的验证码类型");
        }
        boolean known = store.userBy("phone", phone) != null;
        if (behavior.equals("register") && known) {
            return fail("该手机号已注册，请直接登录");
        }
        if (!behavior.equals("register") && !known) {
            return fail("该手机号尚未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        store.smsCodes.put(phone + "|" + behavior, code);
        store.smsPassed.remove(phone + "|" + behavior);
        store.lastSms.put(phone, code);
        // The code only goes to the server's console and the reply still says it was sent; no text
        // message reaches the phone, whereas the office's server has to deliver it, since the user
        // must type it back in.
        System.out.println("[AppServer] SMS code for " + phone + " (" + behavior + "): " + code);
        return envelope(true, "验证码已发送", new JsonObject());
    }

    private boolean codeMatches(String phone, String behavior, String code) {
        String issued = store.smsCodes.get(phone + "|" + behavior);
        return issued != null && code != null && issued.equals(code.trim());
    }

    private Response validateSmsCode(Call c) {
        String phone = c.p("phone"), behavior = c.p("behavior");
        if (!codeMatches(phone, behavior, c.p("SMSCode"))) {
            return fail("验证码错误或已失效");
        }
        store.smsCodes.remove(phone + "|" + behavior);
        store.smsPassed.add(phone + "|" + behavior);
        return envelope(true, "验证通过", new JsonObject());
    }

    private Response register(Call c) {
        String loginName = trim(c.p("loginName")), password = c.p("password"), phone = c.p("phone");
        if (!store.smsPassed.contains(phone + "|register")) {
            return fail("请先验证手机号码");
        }
        if (loginName.isEmpty()) {
            return fail("请输入用户名");
        }
        if (password == null || password.length() < 6) {
            return fail("密码至少6位");
        }
        if (store.userBy("loginName", loginName) != null || store.userBy("phone", loginName) != null) {
            return fail("该用户名已被使用");
        }
        if (store.userBy("phone", phone) != null) {
            return fail("该手机号已注册");
        }
        JsonObject xmpp = store.setting("xmpp");
        String id = store.newId();
        JsonObject u = params("id", id, "loginName", loginName, "password", password, "phone", phone, "name", "",
                "email", "", "identityCard", "", "userState", "1", "courtName", "", "courtAddress", "",
                "certRequsetObjectId", "", "gender", 0, "memberSource", 1, "identityType", 111, "memberLevel", 0,
                "userIdentity", 0, "dirty", 0, "ifCertifited", 0,
                "xmppAccount", str(xmpp, "newAccountPrefix") + id, "xmppPassword", token(6));
        store.table("users").add(u);
        Robot.accountFor(u);
        store.smsPassed.remove(phone + "|register");
        System.out.println("[AppServer] registered user " + loginName + " (id " + id + "), XMPP account "
                + str(u, "xmppAccount") + " / " + str(u, "xmppPassword"));
        return envelope(true, "注册成功", new JsonObject());
    }

    private Response newPassword(Call c, JsonObject user, String behavior) {
        String phone = c.p("phone"), password = c.p("password");
        if (user == null) {
            return fail("该手机号尚未注册");
        }
        if (!store.smsPassed.contains(phone + "|" + behavior)) {
            return fail("请先获取并验证短信验证码");
        }
        if (password == null || password.length() < 6) {
            return fail("密码至少6位");
        }
        user.addProperty("password", password);
        store.smsPassed.remove(phone + "|" + behavior);
        return envelope(true, "密码已修改，请重新登录", new JsonObject());
    }

    private Response removeAccount(Call c) {
        String id = uid(c);
        store.table("users").remove(c.user);
        store.sessions.values().removeIf(id::equals);
        return envelope(true, "账户已注销", new JsonObject());
    }

    private JsonObject ent(JsonObject user) {
        JsonObject e = new JsonObject();
        for (String k : USER_FIELDS) {
            if (user.has(k)) {
                e.add(k, user.get(k).deepCopy());
            }
        }
        return e;
    }

    private JsonObject xmppConfig(JsonObject user) {
        JsonObject x = store.setting("xmpp");
        return params("account", str(user, "xmppAccount"), "password", str(user, "xmppPassword"),
                "domain", str(x, "domain"), "host", str(x, "host"), "port", str(x, "port"), "robot", str(x, "robot"),
                "robotName", str(x, "robotName"), "JSTCommand", str(x, "JSTCommand"));
    }

    private Response userInfo(Call c) {
        String id = uid(c);
        int identity = number(str(c.user, "userIdentity"));
        return ok(params("isCertifited", number(str(c.user, "ifCertifited")) == 1, "userInfo", ent(c.user),
                "userIdentity", identity,
                "unpaidBillCount", filter(store.mine("orders", id), r -> str(r, "orderType").equals("pay_order")
                        && str(r, "payState").equals("0")).size(),
                "focusItemsCount", store.mine("focus", id).size(),
                "certReturnCount", filter(store.mine("certRequests", id), stateIs("state", "rejected")).size(),
                "unreadMessageCount", filter(store.mine("messages", id), stateIs("state", "0")).size(),
                "isAgency", identity == 2, "isJudge", identity == 1));
    }

    private Response certificate(Call c) {
        String name = trim(c.p("name")), idNo = trim(c.p("idcardNo")).toUpperCase();
        JsonArray photos = array(c.p("uiiArray"));
        if (photos == null || photos.size() < 3) {
            return fail("请上传身份证正面、反面照片和本人照片");
        }
        for (JsonElement photo : photos) {
            if (!photo.isJsonObject() || !store.files.containsKey(str(photo.getAsJsonObject(), "uuid"))) {
                return fail("照片未上传成功，请重新上传");
            }
        }
        if (name.isEmpty()) {
            return fail("请输入真实姓名");
        }
        if (!validIdNumber(idNo)) {
            return envelope(true, "身份证号码格式或校验位不正确，认证未通过", params("auditState", "2"));
        }
        c.user.addProperty("name", name);
        c.user.addProperty("identityCard", idNo);
        c.user.addProperty("gender", (idNo.charAt(16) - '0') % 2 == 1 ? 1 : 2);
        c.user.addProperty("ifCertifited", 1);
        return envelope(true, "实名认证通过", params("auditState", "1"));
    }

    /** The 18-digit resident ID: area, a real birth date, sequence, and the ISO 7064 check digit. */
    static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (birth.isAfter(LocalDate.now()) || birth.getYear() < 1900) {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    // ---- messages, feedback --------------------------------------------------------------------

    private Response myMessages(Call c) {
        return ok(page(sorted(store.mine("messages", uid(c)), "sendTime", true), c, 20));
    }

    private Response readMessage(Call c) {
        JsonObject m = store.findMine("messages", c.p("id"), uid(c));
        if (m == null) {
            return fail("消息不存在");
        }
        m.addProperty("state", "1");
        return ok(new JsonObject());
    }

    private Response deleteMessages(Call c) {
        JsonArray ids = array(c.p("messageIds"));
        if (ids == null) {
            return fail("参数错误");
        }
        for (JsonElement id : ids) {
            JsonObject m = store.findMine("messages", id.getAsString(), uid(c));
            if (m != null) {
                store.table("messages").remove(m);
            }
        }
        return envelope(true, "删除成功", new JsonObject());
    }

    private Response feedback(Call c) {
        String content = trim(c.p("content"));
        if (content.isEmpty()) {
            return fail("请输入反馈内容");
        }
        store.table("feedback").add(params("id", store.newId(), "userId", uid(c), "content", content, "stamp", Store.now()));
        return envelope(true, "提交成功", new JsonObject());
    }

    // ---- my businesses, bookings, evaluations, complaints --------------------------------------

    private Response myBusinesses(Call c) {
        List<JsonObject> all = store.mine("certRequests", uid(c));
        JsonObject params = page(sorted(filter(all, stateIs("state", c.p("varState"))), "createTime", true), c, 20);
        params.addProperty("abortedCount", String.valueOf(filter(all, stateIs("state", "rejected")).size()));
        return ok(params);
    }

    private Response myBookings(Call c) {
        String state = trim(c.p("varState"));
        // The 已取消 tab (3) also shows refused (2) bookings.
        Predicate<JsonObject> wanted = state.equals("3")
                ? r -> str(r, "bookingState").equals("2") || str(r, "bookingState").equals("3")
                : stateIs("bookingState", state);
        return ok(page(sorted(filter(store.mine("bookings", uid(c)), wanted), "createTime", true), c, 20));
    }

    private Response orders(Call c) {
        String type = trim(c.p("varOrderType")), pay = trim(c.p("varPayState"));
        List<JsonObject> rows = filter(store.mine("orders", uid(c)), r ->
                (type.isEmpty() || type.equals("all") || type.equals(str(r, "orderType")))
                        && (pay.isEmpty() || str(r, "orderType").equals("pay_order") && pay.equals(str(r, "payState"))));
        return ok(page(sorted(rows, "stamp", true), c, Math.max(rows.size(), 1)));
    }

    private Response myEvaluations(Call c) {
        JsonArray waiting = new JsonArray();
        for (JsonObject biz : waitingEvaluation(c)) {
            waiting.add(params("name", str(biz, "name"), "bizId", str(biz, "id"), "lkup_handleUser",
                    str(biz, "lkup_handleUser"), "updateTime", str(biz, "stateTime"), "userName", str(c.user, "name")));
        }
        return ok(params("list", array(sorted(store.mine("evaluations", uid(c)), "stamp", true)),
                "waitingEvaluate", waiting));
    }

    private List<JsonObject> waitingEvaluation(Call c) {
        return sorted(filter(store.mine("certRequests", uid(c)),
                r -> str(r, "state").equals("certed") && str(r, "ifCanEvaluate").equals("1")), "stateTime", true);
    }

    private Response saveEvaluation(Call c) {
        JsonObject e = object(c.p("entity"));
        if (e == null) {
            return fail("参数错误");
        }
        int star = (int) decimal(str(e, "evaluateStar"));
        String content = str(e, "content").trim(), bizId = str(e, "bizId"), bizName = str(e, "bizName");
        if (star < 1 || star > 5) {
            return fail("请选择评价星级");
        }
        if (content.isEmpty()) {
            return fail("请输入评价内容");
        }
        JsonObject biz = bizId.isEmpty() ? null : store.findMine("certRequests", bizId, uid(c));
        if (bizId.isEmpty()) {
            for (JsonObject w : waitingEvaluation(c)) {
                if (biz == null && str(w, "name").equals(bizName)) {
                    biz = w;
                }
            }
        }
        if (biz != null && !str(biz, "ifCanEvaluate").equals("1")) {
            return fail("该业务已评价");
        }
        String handler = biz != null ? str(biz, "lkup_handleUser") : store.notaryName(str(e, "handleUser"));
        store.table("evaluations").add(params("id", store.newId(), "userId", uid(c), "state", "0", "stamp", Store.now(),
                "evaluateStar", String.valueOf(star), "content", content, "handleUser", str(e, "handleUser"),
                "replyContent", "", "replyTime", "", "replyPerson", "",
                "bizId", biz != null ? str(biz, "id") : bizId, "bizName", biz != null ? str(biz, "name") : bizName,
                "bizSource", str(e, "bizSource"), "lkup_handleUser", handler,
                "certName", biz != null ? str(biz, "name") : bizName));
        if (biz != null) {
            biz.addProperty("ifCanEvaluate", "0");
        }
        return envelope(true, "评价成功", new JsonObject());
    }

    private Response saveComplaint(Call c) {
        JsonObject e = object(c.p("entity"));
        if (e == null) {
            return fail("参数错误");
        }
        String content = str(e, "content").trim();
        if (content.isEmpty()) {
            return fail("请输入投诉内容");
        }
        String type = str(e, "complaintType");
        String handleUser = str(e, "handleUser");
        String handler = store.notaryName(handleUser);
        store.table("complaints").add(params("id", store.newId(), "userId", uid(c), "stamp", Store.now(), "state", "0",
                "complaintType", type.isEmpty() ? "1" : type, "content", content, "suggestion", str(e, "suggestion"),
                "phone", str(c.user, "phone"), "handleUser", handleUser, "replyPerson", "", "replyContent", "",
                "lkup_handleUser", handler.isEmpty() ? "公证处" : handler, "bizName", str(e, "bizName"),
                "bizId", str(e, "bizId"), "bizSource", str(e, "bizSource")));
        return envelope(true, "投诉成功", new JsonObject());
    }

    private Response addBooking(Call c) {
        JsonObject e = object(c.p("entity"));
        if (e == null) {
            return fail("参数错误");
        }
        String source = str(e, "bizSource").isEmpty() ? "1" : str(e, "bizSource");
        String now = Store.now();
        JsonObject b = params("id", store.newId(), "userId", uid(c), "bizSource", source, "bizId", str(e, "bizId"),
                "title", str(e, "title"), "name", or(str(e, "name"), str(c.user, "name")),
                "phone", or(str(e, "phone"), str(c.user, "phone")), "price", str(e, "price"), "remark", str(e, "remark"),
                "bookingState", "0", "needSignIn", "0", "canSignIn", "0", "signedIn", "0",
                "createTime", now, "acceptTime", now, "updateTime", now, "bookingTime", now, "lkup_handleUser", "待分配");
        if (source.equals("2")) {
            JsonObject goods = store.find("auctionGoods", str(e, "bizId"));
            if (goods == null) {
                return fail("拍品不存在");
            }
            if (!str(goods, "ifCouldBook").equals("1") || str(goods, "deadline").compareTo(now) < 0) {
                return fail("该拍品当前不可预约看样");
            }
            JsonObject place = null, time = null;
            for (JsonElement a : goods.getAsJsonArray("bookingAddresses")) {
                JsonObject address = a.getAsJsonObject();
                if (str(address, "id").equals(str(e, "bookingAddressId")) && address.get("enabled").getAsBoolean()) {
                    for (JsonElement t : address.getAsJsonArray("bookingTimes")) {
                        if (str(t.getAsJsonObject(), "id").equals(str(e, "bookingTimeId"))) {
                            place = address;
                            time = t.getAsJsonObject();
                        }
                    }
                }
            }
            if (time == null || str(time, "bookingTime").compareTo(now) < 0) {
                return fail("请选择有效的看样地点和时间");
            }
            String timeId = str(time, "id");
            if (!filter(store.mine("bookings", uid(c)), r -> str(r, "bookingTimeId").equals(timeId)
                    && (str(r, "bookingState").equals("0") || str(r, "bookingState").equals("1"))).isEmpty()) {
                return fail("您已预约过该时段");
            }
            b.addProperty("title", or(str(e, "title"), str(goods, "name")));
            b.addProperty("price", or(str(e, "price"), str(goods, "currentPrice")));
            b.addProperty("needSignIn", "1");
            b.addProperty("bookingAddressId", str(place, "id"));
            b.addProperty("bookingTimeId", timeId);
            b.addProperty("bookingAddress", str(place, "name"));
            b.addProperty("serviceAddress", str(place, "name"));
            b.addProperty("bookingTime", str(time, "bookingTime"));
            b.add("latitude", place.get("latitude"));
            b.add("longitude", place.get("longitude"));
            b.addProperty("lkup_handleUser", str(goods, "handleCompany"));
            goods.addProperty("reserveQuantity", number(str(goods, "reserveQuantity")) + 1);
        } else {
            if (str(e, "title").isEmpty()) {
                return fail("请选择预约事项");
            }
            String notary = store.notaryName(str(e, "gxmisUserId"));
            b.addProperty("certItemId", source.equals("1") ? str(e, "bizId") : "");
            b.addProperty("serviceWay", str(e, "serviceWay"));
            b.addProperty("serviceAddress", str(e, "serviceAddress"));
            b.addProperty("bookingAddress", str(e, "serviceAddress"));
            b.addProperty("gxmisUserId", str(e, "gxmisUserId"));
            b.addProperty("lkup_handleUser", notary.isEmpty() ? "待分配" : notary);
        }
        store.table("bookings").add(b);
        return envelope(true, "预约已提交", new JsonObject());
    }

    private Response cancelBooking(Call c) {
        JsonObject b = store.findMine("bookings", c.p("id"), uid(c));
        if (b == null) {
            return fail("预约不存在");
        }
        if (!str(b, "bookingState").equals("0")) {
            return fail("该预约已受理或已结束，不能取消");
        }
        b.addProperty("bookingState", "3");
        b.addProperty("updateTime", Store.now());
        return envelope(true, "取消预约成功", new JsonObject());
    }

    private Response signIn(Call c) {
        JsonObject b = store.findMine("bookings", c.p("bookingId"), uid(c));
        if (b == null) {
            return fail("预约不存在");
        }
        if (!str(b, "bookingState").equals("1")) {
            return fail("预约尚未受理，不能签到");
        }
        if (!str(b, "canSignIn").equals("1")) {
            return fail(str(b, "signedIn").equals("1") ? "您已签到" : "该预约无需签到");
        }
        String distance = trim(c.p("distance"));
        if (!distance.matches("\\d+(\\.\\d+)?")) {
            return fail("无法确定您的位置，请稍后再试");
        }
        int max = store.settings.get("signInMaxDistance").getAsInt();
        if (decimal(distance) > max) {
            return fail("您距离看样地点" + distance + "米，超出签到范围（" + max + "米内）");
        }
        b.addProperty("canSignIn", "0");
        b.addProperty("signedIn", "1");
        b.addProperty("signInTime", Store.now());
        JsonObject goods = str(b, "bizSource").equals("2") ? store.find("auctionGoods", str(b, "bizId")) : null;
        if (goods != null) {
            goods.addProperty("checkInQuantity", number(str(goods, "checkInQuantity")) + 1);
        }
        return envelope(true, "签到成功", new JsonObject());
    }

    private Response addFinPlan(Call c) {
        JsonObject e = object(c.p("entity"));
        if (e == null) {
            return fail("参数错误");
        }
        for (String k : new String[]{"certName", "personName", "personIdcardNo", "transferAmount", "reason"}) {
            if (str(e, k).trim().isEmpty()) {
                return fail("请填写完整的监管信息");
            }
        }
        double amount = decimal(str(e, "transferAmount"));
        if (amount <= 0) {
            return fail("请填写正确的监管金额");
        }
        // The first notary of the seed undertakes new plans.
        JsonObject notary = store.settings.getAsJsonArray("notaries").get(0).getAsJsonObject();
        String id = store.newId(), money = String.format("%.2f", amount);
        store.table("finPlans").add(params("id", id, "userId", uid(c), "certName", str(e, "certName").trim(),
                "personName", str(e, "personName").trim(), "personIdcardNo", str(e, "personIdcardNo").trim().toUpperCase(),
                "transferAmount", money, "balance", money, "incomeAmount", "0", "reason", str(e, "reason").trim(),
                "createDate", Store.now(), "undertaker", str(notary, "id"), "lkup_undertaker", str(notary, "name")));
        return envelope(true, "提交成功", new JsonObject());
    }

    // ---- orders, payment, refunds, invoices, copies ----------------------------------------------

    private Response doPayment(Call c) {
        String platform = trim(c.p("platform")), orderId = trim(c.p("orderId"));
        JsonObject order = null;
        for (JsonObject r : store.mine("orders", uid(c))) {
            if (str(r, "orderType").equals("pay_order") && str(r, "orderId").equals(orderId)) {
                order = r;
            }
        }
        if (order == null) {
            return fail("订单不存在");
        }
        if (str(order, "payState").equals("1")) {
            return fail("该订单已支付");
        }
        JsonObject pay = store.setting("payment");
        boolean supported = false;
        for (JsonElement way : pay.getAsJsonArray("payWays")) {
            supported |= way.getAsString().equals(platform);
        }
        if (!supported) {
            return fail("暂不支持该支付方式");
        }
        String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        String paymentOrderId = "PAY" + stamp + store.newId();
        String appId = str(pay, "appId"), partnerId = str(pay, "partnerId");
        // The prepay id is made up here from the time and random hex. WeChat's app payment accepts
        // only a prepay id that WeChat's own order API returned, so the app's payment call cannot
        // complete against WeChat with this value.
        String prepayId = "wx" + stamp + token(8), nonce = token(16);
        long timeStamp = System.currentTimeMillis() / 1000;
        // Signed the way WeChat's app payment is: sorted fields, the key, MD5, upper case.
        String sign = hex(digest("MD5", ("appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + partnerId + "&prepayid=" + prepayId + "&timestamp=" + timeStamp + "&key=" + str(pay, "signKey"))
                .getBytes(StandardCharsets.UTF_8))).toUpperCase();
        // Each key once: wepay's data in lower case, cmbpay's payData camel-cased, as the app reads them.
        JsonObject data = params("appid", appId, "partnerid", partnerId, "prepayid", prepayId, "noncestr", nonce,
                "timestamp", String.valueOf(timeStamp), "sign", sign);
        JsonObject payData = params("appId", appId, "partnerId", partnerId, "prepayId", prepayId, "nonceStr", nonce,
                "timeStamp", timeStamp, "sign", sign);
        store.paymentOrders.put(paymentOrderId, params("orderId", orderId, "userId", uid(c), "platform", platform));
        return envelope(true, "支付订单已生成，等待支付", params("paymentOrderId", paymentOrderId, "payData", payData,
                "data", data));
    }

    private Response monitorPayment(Call c) {
        JsonObject po = store.paymentOrders.get(c.p("paymentOrderId"));
        if (po == null || !str(po, "userId").equals(uid(c))) {
            return fail("支付订单不存在");
        }
        return ok(new JsonObject());
    }

    void markPaid(String paymentOrderId) {
        JsonObject po = store.paymentOrders.get(paymentOrderId);
        if (po == null) {
            throw new IllegalArgumentException("unknown payment order " + paymentOrderId);
        }
        for (JsonObject order : store.mine("orders", str(po, "userId"))) {
            if (str(order, "orderType").equals("pay_order") && str(order, "orderId").equals(str(po, "orderId"))
                    && !str(order, "payState").equals("1")) {
                order.addProperty("payState", "1");
                order.addProperty("state", "1");
                order.addProperty("platform", str(po, "platform"));
                JsonObject biz = store.find("certRequests", str(order, "bizId"));
                if (biz != null) {
                    biz.addProperty("realpay", str(order, "amount"));
                }
                // A paid order can then be invoiced.
                store.table("invoices").add(params("id", store.newId(), "userId", str(po, "userId"),
                        "webUserId", str(po, "userId"), "bizName", str(order, "requestBiz"), "amount", str(order, "amount"),
                        "state", "0", "invoiceDownloadUrl", "", "stamp", Store.now(), "orderId", str(order, "orderId")));
            }
        }
    }

    private Response refundApply(Call c) {
        JsonObject r = object(c.p("refundApply"));
        if (r == null) {
            return fail("参数错误");
        }
        JsonObject biz = store.findMine("certRequests", str(r, "bizId"), uid(c));
        if (biz == null) {
            return fail("未找到对应的公证业务");
        }
        if (str(r, "bankName").isEmpty() || str(r, "bankAccount").isEmpty() || str(r, "bankAccountName").isEmpty()) {
            return fail("请完整填写收款银行、账号和户名");
        }
        for (JsonObject old : store.mine("refunds", uid(c))) {
            if (str(old, "bizId").equals(str(biz, "id")) && str(old, "state").equals("0")) {
                return fail("该业务已有待审核的退费申请");
            }
        }
        double amount = decimal(str(r, "refundAmount"));
        if (amount <= 0) {
            amount = decimal(or(str(biz, "realpay"), str(biz, "fee")));
        }
        String id = store.newId(), now = Store.now();
        JsonObject refund = r.deepCopy();
        refund.addProperty("id", id);
        refund.addProperty("userId", uid(c));
        refund.addProperty("refundAmount", amount);
        refund.addProperty("state", "0");
        refund.addProperty("stamp", now);
        refund.addProperty("replyContent", "");
        store.table("refunds").add(refund);
        biz.addProperty("pendingRefundApplyId", number(id));
        store.table("orders").add(params("id", store.newId(), "userId", uid(c), "webUserId", uid(c), "orderId", id,
                "orderType", "refund_order", "amount", String.format("%.2f", amount), "price", (int) amount,
                "payState", "0", "state", "0", "requestBiz", str(biz, "name") + "（退费申请）",
                "requestObjects", str(biz, "requestObjects"), "bizId", id, "bizSource", "1", "name", str(c.user, "name"),
                "platform", "", "stamp", now, "remark", str(r, "refundReason"), "discount", "0", "account", str(r, "bankAccount")));
        return envelope(true, "已经成功提交退费申请。", new JsonObject());
    }

    private Response invoices(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject inv : filter(store.mine("invoices", uid(c)), stateIs("state", c.p("varState")))) {
            JsonObject row = inv.deepCopy();
            if (str(inv, "state").equals("2")) {
                row.addProperty("invoiceDownloadUrl", store.absolute("files/invoice-" + str(inv, "id") + ".pdf"));
            }
            rows.add(row);
        }
        return ok(page(sorted(rows, "stamp", true), c, 20));
    }

    private Response applyInvoice(Call c) {
        JsonObject e = object(c.p("entity"));
        if (e == null) {
            return fail("参数错误");
        }
        JsonObject inv = store.findMine("invoices", str(e, "orderId"), uid(c));
        if (inv == null) {
            return fail("开票记录不存在");
        }
        if (!str(inv, "state").equals("0")) {
            return fail("该笔费用已申请过发票");
        }
        if (str(e, "invoiceTitle").trim().isEmpty()) {
            return fail("请填写发票抬头");
        }
        if (str(e, "invoiceTitleType").equals("1") && str(e, "taxNo").trim().isEmpty()) {
            return fail("请填写纳税人识别号");
        }
        inv.addProperty("state", "1");
        inv.addProperty("invoiceTitle", str(e, "invoiceTitle"));
        inv.addProperty("invoiceTitleType", number(str(e, "invoiceTitleType")));
        return envelope(true, "发票申请已提交", new JsonObject());
    }

    private Response certificates(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : filter(store.mine("certRequests", uid(c)), stateIs("state", "certed"))) {
            rows.add(params("id", str(r, "id"), "bizId", str(r, "id"), "certRequestId", str(r, "id"),
                    "certItemId", str(r, "certItemId"), "name", str(r, "name"), "certName", str(r, "name"),
                    "certTime", str(r, "certTime"), "fullCertCode", str(r, "fullCertCode"),
                    "certificateNumber", str(r, "fullCertCode"), "litigant", str(r, "litigant"),
                    "propertyLayout", str(r, "propertyLayout"), "copyFee", str(r, "copyFee"), "fee", str(r, "fee"),
                    "purpose", str(r, "purpose"), "address", str(r, "address"), "stamp", str(r, "certTime"),
                    "state", "", "acceptState", "1", "handleUserId", str(r, "handleUser"),
                    "handleUserName", str(r, "lkup_handleUser"), "ifOnlineBiz", str(r, "ifOnlineBiz"),
                    "ifCanEvaluate", str(r, "ifCanEvaluate"), "ifCanComplaint", str(r, "ifCanComplaint")));
        }
        return ok(page(sorted(rows, "certTime", true), c, 20));
    }

    private Response copyArgs(Call c) {
        String certItemId = trim(c.p("certItemId"));
        if (certItemId.isEmpty()) {
            return fail("缺少公证事项");
        }
        JsonObject args = store.setting("copyArgs");
        double price = args.get("price").getAsDouble();
        JsonObject item = store.certItem(certItemId);
        if (item != null && !str(item.getAsJsonObject("rawData"), "copyfee").isEmpty()) {
            price = decimal(str(item.getAsJsonObject("rawData"), "copyfee"));
        }
        return ok(params("entity", params("name", item == null ? "" : str(item, "name"), "key", certItemId,
                "price", price, "makeCopyNotice", str(args, "makeCopyNotice"),
                "contacts", args.get("contacts").deepCopy())));
    }

    private Response addCopyReapply(Call c) {
        JsonObject e = object(c.p("entity"));
        if (e == null) {
            return fail("参数错误");
        }
        JsonObject cert = store.findMine("certRequests", str(e, "certRequestId"), uid(c));
        if (cert == null || !str(cert, "state").equals("certed")) {
            return fail("未找到可补办的公证书");
        }
        int copies = (int) decimal(str(e, "copyAmount"));
        if (copies < 1) {
            return fail("请填写补办份数");
        }
        if (str(e, "mailAddress").trim().isEmpty()) {
            return fail("请选择领取地点或填写邮寄地址");
        }
        String now = Store.now();
        JsonObject r = params("id", store.newId(), "userId", uid(c), "bizId", str(cert, "id"),
                "certRequestId", str(cert, "id"), "certItemId", or(str(e, "certItemId"), str(cert, "certItemId")),
                "name", or(str(e, "name"), str(c.user, "name")), "phone", or(str(e, "phone"), str(c.user, "phone")),
                "certName", or(str(e, "certName"), str(cert, "name")), "litigant", str(cert, "litigant"),
                "certificateNumber", str(cert, "fullCertCode"), "fullCertCode", str(cert, "fullCertCode"),
                "propertyLayout", str(cert, "propertyLayout"), "certTime", str(cert, "certTime"),
                "address", str(e, "mailAddress"), "mailAddress", str(e, "mailAddress"),
                "ifNeedMail", str(e, "ifNeedMail"), "copyAmount", String.valueOf(copies), "fee", str(e, "fee"),
                "copyFee", str(cert, "copyFee"), "purpose", str(e, "purpose"), "remark", str(e, "remark"),
                "state", "0", "acceptState", "0", "acceptContent", "", "stamp", now, "updateTime", now,
                "handleUserName", str(cert, "lkup_handleUser"), "handleUserId", str(cert, "handleUser"));
        store.table("copyReapplies").add(r);
        return envelope(true, "提交成功", new JsonObject());
    }

    // ---- online certification request ----------------------------------------------------------

    private Response applyCertRequest(Call c) {
        JsonObject e = object(c.p("entity"));
        if (e == null) {
            return fail("参数错误");
        }
        if (number(str(c.user, "ifCertifited")) != 1) {
            return fail("请先完成实名认证");
        }
        List<String> items = new ArrayList<>(), people = new ArrayList<>();
        double fee = 0;
        String certItemId = "";
        for (JsonElement r : arrayOf(e, "certItemRoutes")) {
            JsonObject route = r.getAsJsonObject();
            if (number(str(route, "dirty")) != 9) {
                items.add(or(str(route, "certName"), str(route, "name")));
                fee += decimal(str(route, "fee")); // the item's total, paid copies included (copyfee is that part)
                certItemId = certItemId.isEmpty() ? str(route, "certItemId") : certItemId;
            }
        }
        for (JsonElement o : arrayOf(e, "objects")) {
            if (number(str(o.getAsJsonObject(), "dirty")) != 9) {
                people.add(str(o.getAsJsonObject(), "name"));
            }
        }
        if (items.isEmpty()) {
            return fail("请选择公证事项");
        }
        if (people.isEmpty()) {
            return fail("请添加当事人");
        }
        for (JsonElement m : arrayOf(e, "materials")) {
            JsonObject info = m.getAsJsonObject().getAsJsonObject("uploadItemInfo");
            if (number(str(m.getAsJsonObject(), "dirty")) != 9 && info != null && !str(info, "uuid").isEmpty()
                    && !store.files.containsKey(str(info, "uuid"))) {
                return fail("材料“" + str(m.getAsJsonObject(), "name") + "”未上传成功，请重新上传");
            }
        }
        String id = store.newId(), now = Store.now(), name = String.join("、", items);
        String amount = String.format("%.2f", fee);
        JsonObject first = arrayOf(e, "objects").get(0).getAsJsonObject();
        store.table("certRequests").add(params("id", id, "userId", uid(c), "name", name, "title", name,
                "certItemId", certItemId, "state", "pending", "appState", "待办理", "createTime", now, "updateTime", now,
                "acceptTime", "", "stateTime", now, "stateTimeLabel", "申请时间",
                "bizCode", "WEB" + now.substring(0, 10).replace("-", "") + id, "fee", amount, "realpay", "0.00",
                "requestObjects", String.join("、", people), "personIdcardNo", str(first, "identityNo"),
                "userName", str(c.user, "name"), "lkup_handleUser", "", "handleUser", "", "certNo", "",
                "fullCertCode", "", "reason", "", "bizSource", "1", "ifOnlineBiz", "1", "ifCanEvaluate", "0",
                "ifCanComplaint", "0", "refundable", 0, "pendingRefundApplyId", 0));
        String orderId = store.newId();
        store.table("orders").add(params("id", orderId, "userId", uid(c), "webUserId", uid(c), "orderId", orderId,
                "orderType", "pay_order", "amount", amount, "price", (int) fee, "payState", "0", "state", "0",
                "requestBiz", name, "requestObjects", String.join("、", people), "bizId", id, "bizSource", "1",
                "name", str(c.user, "name"), "platform", "", "stamp", now, "remark", "", "discount", "0", "account", ""));
        return envelope(true, "申请已提交，请支付费用", new JsonObject());
    }

    // ---- files ---------------------------------------------------------------------------------

    private Response upload(Call c) {
        if (c.uploads.isEmpty()) {
            return fail("没有收到上传的文件");
        }
        JsonArray items = new JsonArray();
        for (Upload u : c.uploads) {
            String uuid = UUID.randomUUID().toString();
            String md5 = hex(digest("MD5", u.bytes));
            String name = u.fileName;
            String type = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase()
                    : u.contentType.substring(u.contentType.indexOf('/') + 1);
            store.files.put(uuid, new StoredFile(u.contentType, u.bytes));
            items.add(params("uuid", uuid, "name", name, "md5hash", md5, "fileType", type, "size", (long) u.bytes.length));
        }
        return envelope(true, "上传成功", params("items", items));
    }

    // ---- addresses -----------------------------------------------------------------------------

    private Response defaultAddress(Call c) {
        for (JsonObject a : store.mine("addresses", uid(c))) {
            if (a.get("ifDefaultAddress").getAsBoolean()) {
                return ok(params("ent", a.deepCopy()));
            }
        }
        return ok(params("ent", JsonNull.INSTANCE));
    }

    private Response saveAddress(Call c, boolean add) {
        JsonObject e = object(c.p("entity"));
        if (e == null) {
            return fail("参数错误");
        }
        JsonObject a;
        if (add) {
            a = params("id", store.newId(), "userId", number(uid(c)), "newFlag", 0, "dirty", 0);
        } else {
            a = store.findMine("addresses", str(e, "id"), uid(c));
            if (a == null) {
                return fail("地址不存在");
            }
        }
        for (String k : new String[]{"name", "phone", "detailAddress"}) {
            if (str(e, k).trim().isEmpty()) {
                return fail("请填写收件人、电话和详细地址");
            }
        }
        for (String k : new String[]{"name", "phone", "province", "city", "county", "detailAddress"}) {
            a.addProperty(k, str(e, k).trim());
        }
        boolean isDefault = e.has("ifDefaultAddress") && e.get("ifDefaultAddress").getAsBoolean();
        if (isDefault) {
            for (JsonObject other : store.mine("addresses", uid(c))) {
                other.addProperty("ifDefaultAddress", false);
            }
        }
        a.addProperty("ifDefaultAddress", isDefault);
        if (add) {
            store.table("addresses").add(a);
        }
        return envelope(true, "提交成功", new JsonObject());
    }

    private Response deleteAddress(Call c) {
        JsonObject a = store.findMine("addresses", c.p("id"), uid(c));
        if (a == null) {
            return fail("地址不存在");
        }
        store.table("addresses").remove(a);
        return envelope(true, "删除成功", new JsonObject());
    }

    // ---- public lists --------------------------------------------------------------------------

    private Response banners(Call c) {
        String page = trim(c.p("varPage"));
        List<JsonObject> rows = filter(store.table("banners"), b -> (page.isEmpty() || str(b, "page").equals(page))
                && number(str(b, "enabled")) == 1);
        rows.sort(Comparator.comparingInt(b -> number(str(b, "sort"))));
        return ok(params("list", array(rows)));
    }

    private Response news(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : store.table("news")) {
            rows.add(params("id", n.get("id").getAsInt(), "title", str(n, "title"),
                    "coverLocation", store.absolute(str(n, "coverLocation")), "updateTime", str(n, "updateTime"),
                    "categoryId", n.get("categoryId").getAsFloat()));
        }
        return ok(page(sorted(rows, "updateTime", true), c, 10));
    }

    private Response dictionary(Call c) {
        JsonArray words = store.dictionaries.get(trim(c.p("dictName")));
        if (words == null) {
            return fail("数据字典不存在：" + trim(c.p("dictName")));
        }
        return ok(params("dictionary", words.deepCopy()));
    }

    /** A goods row for lists: without its booking places; goodsId is the goods' own id. */
    private JsonObject goodsRow(JsonObject g) {
        JsonObject row = g.deepCopy();
        row.remove("bookingAddresses");
        row.addProperty("goodsId", str(g, "id"));
        return row;
    }

    private Response preOpenGoods(Call c) {
        String now = Store.now(), attribute = or(trim(c.p("varAuctionAttribute")), "司法拍卖");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : sorted(store.table("auctionGoods"), "startDate", false)) {
            if (str(g, "startDate").compareTo(now) > 0 && str(g, "auctionAttribute").equals(attribute)) {
                rows.add(goodsRow(g));
            }
        }
        return ok(page(rows, c, 1));
    }

    private Response goodsList(Call c) {
        String attribute = trim(c.p("varAuctionAttribute")), name = trim(c.p("varName"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : store.table("auctionGoods")) {
            if ((attribute.isEmpty() || str(g, "auctionAttribute").equals(attribute))
                    && (name.isEmpty() || str(g, "name").contains(name) || str(g, "address").contains(name))) {
                rows.add(goodsRow(g));
            }
        }
        return ok(page(rows, c, 10));
    }

    private Response goodsById(Call c) {
        JsonObject g = store.find("auctionGoods", c.p("id"));
        if (g == null) {
            return fail("拍品不存在");
        }
        String now = Store.now();
        JsonObject entity = g.deepCopy();
        entity.addProperty("coverLocation", store.absolute(str(g, "coverLocation")));
        entity.addProperty("time", str(g, "startDate"));
        JsonArray places = new JsonArray();
        for (JsonElement a : g.getAsJsonArray("bookingAddresses")) {
            JsonObject place = a.getAsJsonObject().deepCopy();
            JsonArray times = new JsonArray();
            for (JsonElement t : place.getAsJsonArray("bookingTimes")) {
                JsonObject time = t.getAsJsonObject();
                if (str(time, "bookingTime").compareTo(now) > 0) {
                    time.addProperty("bizId", number(str(g, "id")));
                    time.addProperty("bookingAddressId", number(str(place, "id")));
                    time.addProperty("bookingTimeId", number(str(time, "id")));
                    time.addProperty("name", str(place, "name"));
                    time.addProperty("address", str(place, "name"));
                    time.add("latitude", place.get("latitude"));
                    time.add("longitude", place.get("longitude"));
                    times.add(time);
                }
            }
            place.add("bookingTimes", times);
            place.addProperty("time", times.size() > 0 ? str(times.get(0).getAsJsonObject(), "bookingTime") : "");
            places.add(place);
        }
        entity.add("bookingAddresses", places);
        return ok(params("entity", entity));
    }

    private Response focusList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : store.mine("focus", uid(c))) {
            JsonObject g = store.find("auctionGoods", str(f, "goodsId"));
            if (g != null) {
                rows.add(goodsRow(g));
            }
        }
        return ok(page(rows, c, 20));
    }

    // ---- court and agency users ----------------------------------------------------------------

    private List<JsonObject> judgeCases(Call c) {
        String year = trim(c.p("year")), month = trim(c.p("month"));
        String prefix = number(year) > 0 && number(month) > 0
                ? String.format("%04d-%02d", number(year), number(month)) : "";
        return filter(store.table("courtCases"), r -> str(r, "judge").equals(str(c.user, "name"))
                && str(r, "acceptDate").startsWith(prefix));
    }

    private Response countCases(Call c) {
        if (number(str(c.user, "userIdentity")) != 1) {
            return fail("仅限法院用户使用");
        }
        List<JsonObject> cases = judgeCases(c);
        String[] keys = {"served", "conciliation", "delivery", "evidence", "execution"}; // categories 1..5
        JsonObject counts = new JsonObject();
        for (int i = 0; i < keys.length; i++) {
            counts.addProperty(keys[i], String.valueOf(filter(cases, stateIs("category", String.valueOf(i + 1))).size()));
        }
        JsonArray list = new JsonArray();
        list.add(counts);
        return ok(params("list", list));
    }

    private Response courtCases(Call c) {
        if (number(str(c.user, "userIdentity")) != 1) {
            return fail("仅限法院用户使用");
        }
        List<JsonObject> rows = filter(filter(judgeCases(c), stateIs("category", c.p("varCategory"))),
                stateIs("state", c.p("varState")));
        return ok(page(sorted(rows, "updateTime", true), c, 100));
    }

    private Response agencyCases(Call c) {
        if (number(str(c.user, "userIdentity")) != 2) {
            return fail("仅限合作机构用户使用");
        }
        String object = trim(c.p("varNoncertObject")), idNumber = trim(c.p("varIdNumber"));
        String bizCode = trim(c.p("varCertAcceptNo2")), underlying = trim(c.p("varUnderlying"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : store.table("agencyCases")) {
            if (str(r, "partnerUserId").equals(uid(c)) && str(r, "requestobjects").contains(object)
                    && str(r, "idNumber").contains(idNumber.toUpperCase()) && str(r, "bizcode").contains(bizCode)
                    && str(r, "underlying").contains(underlying)) {
                JsonObject row = r.deepCopy();
                row.remove("steps");
                rows.add(row);
            }
        }
        return ok(page(sorted(rows, "createtime", true), c, 20));
    }

    private Response agencySteps(Call c) {
        if (number(str(c.user, "userIdentity")) != 2) {
            return fail("仅限合作机构用户使用");
        }
        JsonObject r = store.find("agencyCases", c.p("noncertRequestId"));
        if (r == null || !str(r, "partnerUserId").equals(uid(c))) {
            return fail("业务不存在");
        }
        JsonArray steps = r.getAsJsonArray("steps").deepCopy();
        for (JsonElement s : steps) {
            for (JsonElement a : s.getAsJsonObject().getAsJsonArray("attachments")) {
                JsonObject att = a.getAsJsonObject();
                att.addProperty("downloadURL", store.absolute(str(att, "downloadURL")));
            }
        }
        return ok(params("list", steps));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static String uid(Call c) {
        return str(c.user, "id");
    }

    /** A page of rows, with "list" and "pagination" {count: items, total: pages, index, size}. */
    private static JsonObject page(List<JsonObject> rows, Call c, int defaultSize) {
        int size = number(c.p("size"));
        size = size > 0 ? size : defaultSize;
        int index = Math.max(number(c.p("index")), 0);
        JsonArray list = new JsonArray();
        for (int i = index * size; i < Math.min(rows.size(), (index + 1) * size); i++) {
            list.add(rows.get(i).deepCopy());
        }
        return params("list", list, "pagination", params("count", rows.size(),
                "total", (rows.size() + size - 1) / size, "index", index, "size", size));
    }

    private static List<JsonObject> filter(List<JsonObject> rows, Predicate<JsonObject> wanted) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            if (wanted.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Rows whose field equals the value; every row when the value is absent or empty. */
    private static Predicate<JsonObject> stateIs(String field, String value) {
        String v = trim(value);
        return r -> v.isEmpty() || v.equals(str(r, field));
    }

    private static List<JsonObject> sorted(List<JsonObject> rows, String field, boolean newestFirst) {
        List<JsonObject> out = new ArrayList<>(rows);
        Comparator<JsonObject> order = Comparator.comparing(r -> str(r, field));
        out.sort(newestFirst ? order.reversed() : order);
        return out;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(r.deepCopy());
        }
        return a;
    }

    private static JsonArray arrayOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A JSON object from key/value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject params(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v == null) {
                o.add(key, JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                o.add(key, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(key, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(key, (Boolean) v);
            } else {
                o.addProperty(key, v.toString());
            }
        }
        return o;
    }

    private static JsonObject object(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonArray array(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String or(String value, String otherwise) {
        return value == null || value.isEmpty() ? otherwise : value;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private Response ok(JsonObject params) {
        return envelope(true, "成功", params);
    }

    private Response fail(String message) {
        return envelope(false, message, new JsonObject());
    }

    private Response envelope(boolean success, String message, JsonObject params) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        o.add("params", params);
        return new Response(200, JSON, gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Response html(String page) {
        return new Response(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Response notFound() {
        return new Response(404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }
}
