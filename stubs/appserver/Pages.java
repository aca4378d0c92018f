/* Part of the stand-in for the app's own servers (they can't be had here): the web pages that the
 * app's WebViews load (terms and privacy at www.runapp.example, FAQ and device adaptation at
 * app.example, the shop at www.sports-shop.example, the share target at www.sportapp.example).
 * The adaptation page lists the devices the stand-in holds as confirmed, the shop page its own
 * prices. */
package appserver;

final class Pages {

	static String page(String host, String path, Store store) throws Store.ApiError {
		if (path.equals("/use_confer.html")) {
			return html("用户协议", "<p>欢迎使用本应用。注册即表示您同意按本协议使用账号、运动记录与手环同步等服务。</p>"
					+ "<p>请妥善保管账号与密码；因账号外借造成的损失由用户自行承担。</p>");
		}
		if (path.equals("/privacy_confer.html")) {
			return html("隐私条款", "<p>我们只在提供服务所需的范围内保存您的邮箱、手机号、身体资料与运动数据，"
					+ "不会向第三方出售。您可以随时修改资料或申请注销账号。</p>");
		}
		if (path.equals("/faq-mobile.html")) {
			return html("常见问题", "<h3>手环无法同步？</h3><p>请将手环插入耳机孔，调大音量后重试。</p>"
					+ "<p><a href=\"http://app.example/adaptation-mobile.html\">查看已适配机型</a></p>"
					+ "<h3>忘记密码？</h3><p>在登录页点击“忘记密码”，通过手机验证码重设。</p>");
		}
		if (path.equals("/adaptation-mobile.html")) {
			StringBuilder sb = new StringBuilder("<p>已认证的机型（设备|型号|产品）：</p><ul>");
			for (String d : store.confirmedDevices()) {
				sb.append("<li>").append(escape(d)).append("</li>");
			}
			return html("机型适配", sb.append("</ul>").toString());
		}
		if (path.equals("/") && host.equals("www.sports-shop.example")) {
			StringBuilder sb = new StringBuilder("<ul>");
			for (int id = 1; id <= 6; id++) {
				sb.append("<li>智能手环（款式 ").append(id).append("）￥").append(Store.priceOf(id)).append("</li>");
			}
			return html("运动商城", sb.append("</ul>").toString());
		}
		if (path.equals("/")) {
			return html("运动分享", "<p>记录每一步，和朋友一起运动。</p>");
		}
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
