/*
 * Stand-in for the notary office's server GXEx.AppServer, which can't be had here: the pages and
 * files it serves besides JSON. The DataView pages are plain HTML that show one item and carry the
 * gxapp:// links the app's web view acts on (utils/SchemaActionManager); the privacy page; small
 * PNG images for banners, covers and attachments; one-page PDFs for invoices and case documents.
 */
package appserver;

import appserver.AppServer.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static appserver.Store.str;

final class Pages {

    private Pages() {
    }

    static String dataView(Store store, Call c) {
        String code = c.p("objectCode") == null ? "" : c.p("objectCode");
        String id = c.p("varId");
        switch (code) {
            case "app_justice_auction_goods_view": return goods(store, store.find("auctionGoods", id));
            case "app_news_detail_view": return news(store.find("news", id));
            case "cert_item_detail_view": return certItem(store, id);
            default:
                break;
        }
        if (c.user == null) {
            return page("请先登录", "<p>请先登录后查看。</p>");
        }
        String userId = str(c.user, "id");
        switch (code) {
            case "my_message_detail_view": return message(store.findMine("messages", id, userId));
            case "online_refund_apply_view": return refund(store.findMine("refunds", c.p("applyId"), userId));
            case "my_complaint_progress_view": return complaint(store.findMine("complaints", id, userId));
            case "my_booking_progress_view": return booking(store.findMine("bookings", id, userId));
            case "my_business_progress_view": {
                JsonObject r = store.findMine("certRequests", id, userId);
                return business(r != null ? r : store.findMine("commissions", id, userId));
            }
            case "my_copy_reapply_progress_view": return copyReapply(store, store.findMine("copyReapplies", id, userId));
            case "justice_case_detail_view": {
                JsonObject r = store.find("courtCases", id);
                return courtCase(store, r != null && str(r, "judge").equals(str(c.user, "name")) ? r : null);
            }
            default:
                return page("页面不存在", "<p>页面不存在：" + esc(code) + "</p>");
        }
    }

    private static String goods(Store store, JsonObject g) {
        if (g == null) {
            return missing("拍品详情");
        }
        g.addProperty("hits", Store.number(str(g, "hits")) + 1);
        String id = str(g, "id"), cover = store.absolute(str(g, "coverLocation"));
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(esc(str(g, "name"))).append("</h1>");
        b.append("<img src=\"").append(esc(cover)).append("\" alt=\"拍品图片\">");
        b.append("<table>")
                .append(row("当前价", str(g, "currentPrice") + " 元"))
                .append(row("评估价", str(g, "evaluationPrice") + " 元"))
                .append(row("购买方式", "1".equals(str(g, "buyWay")) ? "一口价" : "竞价"))
                .append(row("开拍时间", str(g, "startDate")))
                .append(row("预约截止", str(g, "deadline")))
                .append(row("标的地址", str(g, "address")))
                .append(row("处置单位", str(g, "handleCompany")))
                .append(row("浏览/关注/预约/签到", str(g, "hits") + " / " + str(g, "attentionQuantity") + " / "
                        + str(g, "reserveQuantity") + " / " + str(g, "checkInQuantity")))
                .append("</table>");
        b.append("<p>").append(esc(str(g, "detailIntroduction"))).append("</p>");
        if ("1".equals(str(g, "ifCouldBook")) && str(g, "deadline").compareTo(Store.now()) > 0) {
            b.append(link("预约看样", "gxapp://booking?bizId=" + enc(id) + "&bizSource=2&price="
                    + enc(str(g, "currentPrice")) + "&title=" + enc(str(g, "name"))));
        }
        b.append(link("查看地图", "gxapp://openMap?model=justiceAuction&id=" + enc(id)));
        b.append(link("标的位置", "gxapp://location?latitude=" + str(g, "latitude") + "&longitude=" + str(g, "longitude")
                + "&name=" + enc(str(g, "address"))));
        b.append(link("查看大图", "gxapp://attachments?fileType=png&downloadURL=" + enc(cover)));
        b.append(link("在线咨询", "gxapp://consultion"));
        return page("拍品详情", b.toString());
    }

    private static String news(JsonObject n) {
        if (n == null) {
            return missing("资讯详情");
        }
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(esc(str(n, "title"))).append("</h1><p class=\"time\">").append(esc(str(n, "updateTime")))
                .append("</p>");
        for (JsonElement p : n.getAsJsonArray("content")) {
            b.append("<p>").append(esc(p.getAsString())).append("</p>");
        }
        if (!str(n, "link").isEmpty()) {
            b.append(link("查看相关链接", "gxapp://openWeb?url=" + enc(str(n, "link"))));
        }
        return page(str(n, "title"), b.toString());
    }

    private static String certItem(Store store, String id) {
        JsonObject item = store.certItem(id);
        if (item == null) {
            return missing("公证事项");
        }
        JsonObject raw = item.getAsJsonObject("rawData");
        JsonObject xmpp = store.setting("xmpp");
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(esc(str(raw, "name"))).append("</h1><table>")
                .append(row("公证费", str(raw, "price") + " 元"))
                .append(row("副本费", str(raw, "copyfee") + " 元/份（含" + str(raw, "freecount") + "份免费）"))
                .append("</table>");
        // desc is the office's own HTML from the seed.
        b.append("<div>").append(str(raw, "desc")).append("</div>");
        JsonElement notaries = store.settings.get("notaries");
        if (notaries != null && notaries.getAsJsonArray().size() > 0) {
            JsonObject notary = notaries.getAsJsonArray().get(0).getAsJsonObject();
            b.append(link("预约" + str(notary, "name"), "gxapp://requestBooking?bookingType=" + enc(str(raw, "name"))
                    + "&gxmisUserId=" + enc(str(notary, "id"))));
        }
        b.append(link("咨询此事项", "gxapp://talk?to=" + enc(str(xmpp, "robot")) + "&command=" + enc(str(raw, "name"))));
        b.append(link("在线咨询", "gxapp://consultion"));
        return page(str(raw, "name"), b.toString());
    }

    private static String message(JsonObject m) {
        if (m == null) {
            return missing("消息详情");
        }
        m.addProperty("state", "1");
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(esc(str(m, "title"))).append("</h1><p class=\"time\">").append(esc(str(m, "sendTime")))
                .append("</p><p>").append(esc(str(m, "content"))).append("</p>");
        JsonElement actions = m.get("actions");
        for (JsonElement a : actions == null ? new JsonArray() : actions.getAsJsonArray()) {
            JsonObject action = a.getAsJsonObject();
            b.append(link(str(action, "text"), gxappLink(str(action, "href"))));
        }
        return page("消息详情", b.toString());
    }

    private static String refund(JsonObject r) {
        if (r == null) {
            return missing("退费申请");
        }
        String state = str(r, "state");
        String account = str(r, "bankAccount");
        StringBuilder b = new StringBuilder("<h1>退费申请</h1><table>");
        b.append(row("状态", "1".equals(state) ? "已退费" : "9".equals(state) ? "审核未通过" : "等待审核"))
                .append(row("申请时间", str(r, "stamp")))
                .append(row("退费金额", str(r, "refundAmount") + " 元"))
                .append(row("退费原因", str(r, "refundReason")))
                .append(row("收款银行", str(r, "bankName") + " " + str(r, "bankBranchName")))
                .append(row("收款账号", account.length() > 4 ? "****" + account.substring(account.length() - 4) : account))
                .append(row("户名", str(r, "bankAccountName")))
                .append(row("处理意见", str(r, "replyContent")))
                .append("</table>");
        return page("退费申请", b.toString());
    }

    private static String complaint(JsonObject r) {
        if (r == null) {
            return missing("投诉进度");
        }
        StringBuilder b = new StringBuilder("<h1>投诉进度</h1><table>");
        b.append(row("状态", "1".equals(str(r, "state")) ? "已受理" : "待受理"))
                .append(row("投诉时间", str(r, "stamp")))
                .append(row("投诉对象", str(r, "lkup_handleUser")))
                .append(row("投诉内容", str(r, "content")))
                .append(row("处理人", str(r, "replyPerson")))
                .append(row("答复", str(r, "replyContent")))
                .append("</table>");
        return page("投诉进度", b.toString());
    }

    private static String booking(JsonObject r) {
        if (r == null) {
            return missing("预约进度");
        }
        String state = str(r, "bookingState");
        String[] labels = {"待受理", "已受理", "已拒绝", "已取消"};
        int s = Store.number(state);
        StringBuilder b = new StringBuilder("<h1>").append(esc(str(r, "title"))).append("</h1><table>");
        b.append(row("状态", s >= 0 && s < labels.length ? labels[s] : state))
                .append(row("预约人", str(r, "name") + " " + str(r, "phone")))
                .append(row("预约时间", str(r, "bookingTime")))
                .append(row("预约地点", str(r, "bookingAddress")))
                .append(row("办理人", str(r, "lkup_handleUser")))
                .append(row("提交时间", str(r, "createTime")))
                .append(row("签到", "1".equals(str(r, "signedIn")) ? "已签到 " + str(r, "signInTime") : "未签到"))
                .append("</table>");
        if (!str(r, "latitude").isEmpty() && !str(r, "longitude").isEmpty()) {
            b.append(link("查看预约地点", "gxapp://location?latitude=" + str(r, "latitude") + "&longitude="
                    + str(r, "longitude") + "&name=" + enc(str(r, "bookingAddress"))));
        }
        if ("2".equals(str(r, "bizSource"))) {
            b.append(link("拍品位置地图", "gxapp://openMap?model=justiceAuction&id=" + enc(str(r, "bizId"))));
        }
        if ("1".equals(state)) {
            String args = "bizSource=" + enc(str(r, "bizSource")) + "&bizName=" + enc(str(r, "title"))
                    + "&handleUserName=" + enc(str(r, "lkup_handleUser")) + "&bizId=" + enc(str(r, "id"))
                    + "&handleUserId=" + enc(str(r, "gxmisUserId"));
            b.append(link("评价", "gxapp://evaluate?" + args));
            b.append(link("投诉", "gxapp://complaint?" + args));
        }
        return page("预约进度", b.toString());
    }

    private static String business(JsonObject r) {
        if (r == null) {
            return missing("业务进度");
        }
        String label = str(r, "stateTimeLabel");
        StringBuilder b = new StringBuilder("<h1>").append(esc(str(r, "name"))).append("</h1><table>");
        b.append(row("状态", str(r, "appState")))
                .append(row("业务编号", str(r, "bizCode")))
                .append(row("当事人", str(r, "requestObjects")))
                .append(row("承办公证员", str(r, "lkup_handleUser").isEmpty() ? "待分配" : str(r, "lkup_handleUser")))
                .append(row("费用", str(r, "fee") + " 元（已付 " + str(r, "realpay") + " 元）"))
                .append(row("申请时间", str(r, "createTime")))
                .append(row("受理时间", str(r, "acceptTime").isEmpty() ? "尚未受理" : str(r, "acceptTime")));
        if (!label.isEmpty() && !label.equals("申请时间") && !label.equals("受理时间")) {
            b.append(row(label, str(r, "stateTime")));
        }
        if (!str(r, "fullCertCode").isEmpty()) {
            b.append(row("公证书编号", str(r, "fullCertCode")));
        }
        if (!str(r, "reason").isEmpty()) {
            b.append(row("退回原因", str(r, "reason")));
        }
        b.append(row("更新时间", str(r, "updateTime"))).append("</table>");
        return page("业务进度", b.toString());
    }

    private static String copyReapply(Store store, JsonObject r) {
        if (r == null) {
            return missing("补办进度");
        }
        String[] labels = {"已提交", "已受理", "拒绝受理", "取消申请"};
        int s = Store.number(str(r, "state"));
        StringBuilder b = new StringBuilder("<h1>").append(esc(str(r, "certName"))).append("</h1><table>");
        b.append(row("状态", s >= 0 && s < labels.length ? labels[s] : str(r, "state")))
                .append(row("公证书编号", str(r, "certificateNumber")))
                .append(row("当事人", str(r, "litigant")))
                .append(row("补办份数", str(r, "copyAmount")))
                .append(row("费用", str(r, "fee")))
                .append(row("用途", str(r, "purpose")))
                .append(row("1".equals(str(r, "ifNeedMail")) ? "邮寄地址" : "领取地点", str(r, "mailAddress")))
                .append(row("提交时间", str(r, "stamp")))
                .append("</table>");
        JsonObject cert = store.find("certRequests", str(r, "certRequestId"));
        if (cert != null) {
            b.append(link("再次申请补办", "gxapp://copyToReissue?bizName=" + enc(str(cert, "name"))
                    + "&propertyLayout=" + enc(str(cert, "propertyLayout")) + "&copyFee=" + enc(str(cert, "copyFee"))
                    + "&certRequestId=" + enc(str(cert, "id")) + "&certItemId=" + enc(str(cert, "certItemId"))
                    + "&stateTime=" + enc(str(cert, "certTime"))));
        }
        return page("补办进度", b.toString());
    }

    private static String courtCase(Store store, JsonObject r) {
        if (r == null) {
            return missing("司法案件详情");
        }
        String[] states = {"待受理", "已受理", "已办结"};
        int s = Store.number(str(r, "state"));
        StringBuilder b = new StringBuilder("<h1>").append(esc(str(r, "justiceCaseNo"))).append("</h1><table>");
        b.append(row("类别", str(r, "caseCategory")))
                .append(row("状态", "9".equals(str(r, "state")) ? "已终止" : s >= 0 && s < 3 ? states[s] : str(r, "state")))
                .append(row("当事人", str(r, "litigants")))
                .append(row("承办公证员", str(r, "lkup_charger")))
                .append(row("标的", str(r, "underlying")))
                .append(row("案件内容", str(r, "caseContent")))
                .append(row("最新进展", str(r, "newestEvent")))
                .append(row("受理日期", str(r, "acceptDate")))
                .append(row("更新时间", str(r, "updateTime")))
                .append("</table>");
        b.append(link("查看文书", "gxapp://attachments?fileType=pdf&downloadURL="
                + enc(store.absolute("files/case-" + str(r, "id") + ".pdf"))));
        return page("司法案件详情", b.toString());
    }

    static String privacy(Store store) {
        JsonObject p = store.setting("privacyPolicy");
        StringBuilder b = new StringBuilder("<h1>").append(esc(str(p, "title"))).append("</h1>");
        JsonElement paragraphs = p.get("paragraphs");
        for (JsonElement e : paragraphs == null ? new JsonArray() : paragraphs.getAsJsonArray()) {
            b.append("<p>").append(esc(e.getAsString())).append("</p>");
        }
        return page(str(p, "title"), b.toString());
    }

    /** files/invoice-N.pdf or files/case-N.pdf, or null. */
    static byte[] filePdf(Store store, String name) {
        if (name.startsWith("invoice-") && name.endsWith(".pdf")) {
            JsonObject inv = store.find("invoices", name.substring(8, name.length() - 4));
            return inv == null ? null : pdf(List.of("Electronic invoice (stand-in of the notary office's server)",
                    "Invoice id: " + str(inv, "id"), "Amount: " + str(inv, "amount") + " CNY",
                    "Title type: " + ("1".equals(str(inv, "invoiceTitleType")) ? "company" : "personal"),
                    "Date: " + str(inv, "stamp")));
        }
        if (name.startsWith("case-") && name.endsWith(".pdf")) {
            JsonObject r = store.find("courtCases", name.substring(5, name.length() - 4));
            return r == null ? null : pdf(List.of("Court assistance document (stand-in)",
                    "Case id: " + str(r, "id"), "Case no: " + str(r, "caseNo"), "Category: " + str(r, "category"),
                    "Updated: " + str(r, "updateTime")));
        }
        return null;
    }

    /** A one-page PDF with lines of text in Helvetica (non-ASCII shows as '?'). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 790 Td 20 TL\n");
        for (String line : lines) {
            StringBuilder safe = new StringBuilder();
            for (char ch : line.toCharArray()) {
                if (ch == '(' || ch == ')' || ch == '\\') {
                    safe.append('\\').append(ch);
                } else {
                    safe.append(ch >= 32 && ch < 127 ? ch : '?');
                }
            }
            text.append('(').append(safe).append(") Tj T*\n");
        }
        text.append("ET\n");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A small PNG of one colour picked from the name, so that each image differs. */
    static byte[] png(String name) {
        int width = 160, height = 120, hash = name.hashCode();
        byte[] rgb = {(byte) (80 + (hash & 0x7f)), (byte) (80 + ((hash >> 8) & 0x7f)), (byte) (80 + ((hash >> 16) & 0x7f))};
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0; y < height; y++) {
            int row = y * (1 + width * 3);
            for (int x = 0; x < width; x++) {
                System.arraycopy(rgb, 0, raw, row + 1 + x * 3, 3);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter method, no interlace
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", packed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"zh-CN\"><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px;color:#222}"
                + "h1{font-size:20px}img{max-width:100%}table{border-collapse:collapse;width:100%}"
                + "th,td{border-bottom:1px solid #ddd;padding:6px;text-align:left;vertical-align:top}"
                + "th{width:35%;color:#666;font-weight:normal}.time{color:#888}"
                + "a.btn{display:inline-block;margin:4px 0;padding:8px 16px;background:#c33;color:#fff;"
                + "text-decoration:none;border-radius:4px}</style></head>\n<body>\n" + body + "\n</body></html>\n";
    }

    private static String missing(String title) {
        return page(title, "<p>没有找到该记录。</p>");
    }

    private static String row(String label, String value) {
        return "<tr><th>" + esc(label) + "</th><td>" + esc(value) + "</td></tr>";
    }

    private static String link(String text, String href) {
        return "<p><a class=\"btn\" href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
    }

    /** A link written in the seed with raw (Chinese) values: each query value percent-encoded. */
    private static String gxappLink(String href) {
        int q = href.indexOf('?');
        if (q < 0) {
            return href;
        }
        StringBuilder sb = new StringBuilder(href.substring(0, q + 1));
        String[] pairs = href.substring(q + 1).split("&");
        for (int i = 0; i < pairs.length; i++) {
            String[] kv = pairs[i].split("=", 2);
            sb.append(i > 0 ? "&" : "").append(kv[0]).append('=').append(kv.length > 1 ? enc(kv[1]) : "");
        }
        return sb.toString();
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String esc(String s) {
        return (s == null ? "" : s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
