/*
 * Builds the HTTP form parameters for the shop server's transaction calls. Every obtainTXN method
 * returns a new two-element list: a TXNCODE pair holding the transaction number, then a reqStr
 * pair holding a JSON string that JsonUtil.map2json makes from a HashMap of that call's fields.
 * Many of the methods fill userId, and some fill city, from the static fields of Constants at the
 * moment they are called, so the user and city must be set there before those lists are built. The
 * endpoint URLs are public static strings built from ip when the class initializes.
 */
package com.zenrotix.ebusiness.net;

import com.common.frame.Constants;
import com.framework.core.log.MyLogger;
import com.zenrotix.ebusiness.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 数据请求类
 */
public class NetUtils {
	private static MyLogger logger = MyLogger.getLogger("NetUtils");
    /**
     * Mutable and public, but baseUrl, alipayUrl and llPayUrl are concatenated from it once,
     * during class initialization, so assigning a new ip later leaves those three URLs pointing at
     * the old host unless they are rebuilt too.
     */
    public static String ip = "shop-server.example:7182";

	/**
	 * The path holds no transaction number; the operation is named only by the TXNCODE pair inside
	 * each parameter list built below.
	 */
	public static String baseUrl = "http://" + ip + "/zh/pages/ServerDispatch/doExecute.do";
	/**
	 * Shares the ip host with baseUrl but uses its own path, so moving the server means updating
	 * all three URLs together.
	 */
	public static String alipayUrl = "http://" + ip + "/zh/pages/Alipay/doAlipay.do";
	public static String llPayUrl = "http://"+ip+"/zh/notify.htm";
	
	/* 商铺模块	*/
	/**10100商铺首页推荐图片+排行榜	 */
	public static ArrayList<NameValuePair> obtainTXN10100Params(String version){
		// Every builder follows this same pattern: TXNCODE is added first and reqStr second, so
		// any code reading the list by position relies on that order.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10100"));
		// A HashMap has no fixed iteration order, so this code does not fix the order of keys
		// inside the reqStr JSON.
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("version",version);
		// Fixed in the code rather than taken from the caller, so every 10100 request carries the
		// same sysflag value.
		jsonMap.put("sysflag","N0");
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/**发送验证码 	 */
	public static ArrayList<NameValuePair> obtainTXN10701Params(String userPhone,String type){
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10701"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("userPhone", userPhone);
		// The caller's type string goes through unchanged; the same key is sent again by 10702, so
		// a check call can carry the same type value that the send call used.
		jsonMap.put("type", type);
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/**验证验证码 	 */
	public static ArrayList<NameValuePair> obtainTXN10702Params(String userPhone,String checkCode,String type){
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10702"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("userPhone", userPhone);
		// Only the phone, code and type are sent; no user id is attached, so this works before the
		// user has logged in.
		jsonMap.put("checkCode", checkCode);
		jsonMap.put("type", type);
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}

	/**10501手机号与密码请求 */
	public static ArrayList<NameValuePair> obtainTXN10501Params(String userPhone, String userPassword){
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10501"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("userPhone", userPhone);
		// The password goes into the JSON as given; this method does not hash or trim it.
		jsonMap.put("userPassword", userPassword);
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/**短信重置密码	*/
	public static ArrayList<NameValuePair> obtainTXN10502Params(String userPhone, String userPassword){
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10502"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("userPhone", userPhone);
		// Same two keys as 10501, so the two lists differ only in their TXNCODE value.
		jsonMap.put("userPassword", userPassword);
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/**10503设置新密码（新密码与确认密码相同）	*/
	public static ArrayList<NameValuePair> obtainTXN10503Params(String userPhone, String userPassword) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10503"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("userPhone", userPhone);
		// The single argument is written under both newPassword and confNewPassword, so the
		// confirmation field always matches the new password in this request.
		jsonMap.put("newPassword", userPassword);
		jsonMap.put("confNewPassword", userPassword);
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/**10101发现页接口*/
	public static ArrayList<NameValuePair> obtainTXN10101Params(String posterPlace) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10101"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		// The only field sent; no user id or city is added for this call.
		jsonMap.put("posterPlace", posterPlace);
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/**10202搜索商铺*/
	public static ArrayList<NameValuePair> obtainTXN10202Params(String productId, String province, String city,
			String area, String productName,
			String industry1, String industry2,String orderType,
			String activeType,String hotFlag,String pageSize,String pageNumber,String trade_code) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10202"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		// Read from shared static state when the list is built, so a list built before
		// Constants.userId is set keeps whatever value was there at that time.
		jsonMap.put("userId", Constants.userId);
		jsonMap.put("productId", productId);
		jsonMap.put("province", province);
		// The value comes from Constants.city, not from the method's arguments, so changing the
		// city for a search means updating Constants.city first.
		jsonMap.put("city", Constants.city);
		jsonMap.put("area", area);
		jsonMap.put("productName", productName);
		jsonMap.put("industry1", industry1);
		jsonMap.put("industry2", industry2);
		jsonMap.put("activeType", activeType);    //0:推荐1:活动2:上新
		jsonMap.put("orderType", orderType);    //-1 距离最近    1 查新      2：销量
		jsonMap.put("hotFlag", hotFlag); //1：热点产品，不传则不限
		jsonMap.put("pageSize", pageSize); //页大小
		jsonMap.put("pageNumber", pageNumber); //页码，初始为1
		// Sent under the snake_case key trade_code, unlike the camelCase keys around it; the key
		// text must stay exactly as written.
		jsonMap.put("trade_code", trade_code);
		
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/**10202搜索商铺，附带newFlag标记*/
	public static ArrayList<NameValuePair> obtainTXN10202ParamsExt(String productId, String province, String city,
			String area, String productName,
			String industry1, String industry2,String orderType,
			String activeType,String hotFlag,String pageSize,String pageNumber,String trade_code) {
		// Builds the same fields as obtainTXN10202Params under the same TXNCODE 10202; the only
		// difference is the extra newFlag pair added at the end.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10202"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("userId", Constants.userId);
		jsonMap.put("productId", productId);
		jsonMap.put("province", province);
		// As in the plain 10202 builder, city is taken from Constants.city rather than from the
		// arguments.
		jsonMap.put("city", Constants.city);
		jsonMap.put("area", area);
		jsonMap.put("productName", productName);
		jsonMap.put("industry1", industry1);
		jsonMap.put("industry2", industry2);
		jsonMap.put("activeType", activeType);    //0:推荐1:活动2:上新
		jsonMap.put("orderType", orderType);    //-1 距离最近    1 查新      2：销量
		jsonMap.put("hotFlag", hotFlag); //1：热点产品，不传则不限
		jsonMap.put("pageSize", pageSize); //页大小
		jsonMap.put("pageNumber", pageNumber); //页码，初始为1
		jsonMap.put("trade_code", trade_code);
		// Always "1" in this variant; callers that must not send newFlag use obtainTXN10202Params
		// instead.
		jsonMap.put("newFlag", "1");
		
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/**10203商铺详情*/
	public static ArrayList<NameValuePair> obtainTXN10203Params(String productId, String pkProductDet, String fkProductStore, String trade_code) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10203"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("productId", productId);
		jsonMap.put("pkProductDet", pkProductDet);
		jsonMap.put("fkProductStore", fkProductStore);
		jsonMap.put("trade_code", trade_code);
		// Attached from Constants.city even though none of the arguments carries a city.
		jsonMap.put("city", Constants.city);
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/**10201公共接口*/
	public static ArrayList<NameValuePair> obtainTXN10201Params(String codeGroup, String cityid) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10201"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("codeGroup", codeGroup);
		// Unlike the search and detail builders, the city here comes from the caller's cityid
		// argument, and the key is spelled cityid.
		jsonMap.put("cityid", cityid);
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/*用户 模块*/
	/**10506获取用户信息*/
	public static ArrayList<NameValuePair> obtainTXN10506Params() {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10506"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		// The only field sent, so the result depends entirely on Constants.userId at call time.
		jsonMap.put("userId", Constants.userId);
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/**10511意见反馈*/
	public static ArrayList<NameValuePair> obtainTXN10511Params(String feedback, String contact) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10511"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		// The user id is added from Constants, so the feedback is tied to whoever is stored there
		// when the list is built.
		jsonMap.put("userId", Constants.userId);
		jsonMap.put("feedback", feedback);
		jsonMap.put("contact", contact);
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/**10507修改登录密码*/
	public static ArrayList<NameValuePair> obtainTXN10507Params(String oldPassword, String newPassword) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10507"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("userId", Constants.userId);
		jsonMap.put("oldPassword", oldPassword);
		jsonMap.put("newPassword", newPassword);
		// As in 10503, newPassword is repeated as confNewPassword, so the two always match; only
		// oldPassword has to be right for the change.
		jsonMap.put("confNewPassword", newPassword);
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/**10508收货地址列表*/
	public static ArrayList<NameValuePair> obtainTXN10508Params() {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10508"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		// Lists the addresses of the user held in Constants.userId; no paging fields are sent.
		jsonMap.put("userId", Constants.userId);
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/**10509新增收货地址*/
	public static ArrayList<NameValuePair> obtainTXN10509Params(String receiver, String tel, String address, String province, String city, String area) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10509"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("userId", Constants.userId);
		jsonMap.put("receiver", receiver);
		jsonMap.put("tel", tel);
		jsonMap.put("address", address);
		// Fixed to "1" for every new address; by the meaning given on the bz1 line of 10512, that
		// sends each new address as the default one.
		jsonMap.put("bz1","1");
		jsonMap.put("province", province);
		// Unlike the search builders, city here comes from the argument, since it is part of the
		// address being saved.
		jsonMap.put("city", city);
		jsonMap.put("area", area);
		
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/**10512修改收货地址*/
	public static ArrayList<NameValuePair> obtainTXN10512Params(String pkAddress, String receiver, String tel, String address, String bz1, String province, String city, String area) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10512"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("userId", Constants.userId);
		jsonMap.put("pkAddress", pkAddress);
		jsonMap.put("receiver", receiver);
		jsonMap.put("tel", tel);
		jsonMap.put("address", address);
		// The caller picks bz1, so this one transaction can mark an address default, clear that
		// mark or, by the value noted here, delete it.
		jsonMap.put("bz1", bz1); //0:非默认地址 1： 默认地址del:删除此地址
		jsonMap.put("province", province);
		jsonMap.put("city", city);
		jsonMap.put("area", area);
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	/**10510收货地址删除*/
	public static ArrayList<NameValuePair> obtainTXN10510Params(String pkAddress) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("TXNCODE", "10510"));
		Map<String,Object> jsonMap = new HashMap<String,Object>();
		jsonMap.put("userId", Constants.userId);
		// Only the address key and the user id are sent; both have to match an existing address
		// for the removal to apply to it.
		jsonMap.put("pkAddress", pkAddress); //地址
		String param = JsonUtil.map2json(jsonMap);
		list.add(new BasicNameValuePair("reqStr", param));
		return list;
	}
	
	/*购物车 模块*/
		/**10303加入购物车*/
		public static ArrayList<NameValuePair> obtainTXN10303Params(String productId, String specId, String unit, String price, String count, String tradeType) {
			// Price and count arrive as strings and go into the JSON unchanged; this method does
			// not parse or range-check them.
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10303"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			jsonMap.put("userId", Constants.userId);
			jsonMap.put("productId", productId);
			jsonMap.put("specId", specId);
			jsonMap.put("unit", unit);
			jsonMap.put("price", price);
			jsonMap.put("count", count);
			jsonMap.put("tradeType", tradeType);
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10306查看购物车*/
		public static ArrayList<NameValuePair> obtainTXN10306Params() {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10306"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			// Only the user id is sent, so the cart returned belongs to whoever Constants.userId
			// names at call time.
			jsonMap.put("userId", Constants.userId);
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10301我的订单*/
		public static ArrayList<NameValuePair> obtainTXN10301Params(String status) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10301"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			jsonMap.put("userId", Constants.userId);
			// The status string is sent as given; no filter value is added when it is null.
			jsonMap.put("status", status); //状态
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10305修改购物车商品数量*/
		public static ArrayList<NameValuePair> obtainTXN10305Params(String pkShopCar, String count) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10305"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			jsonMap.put("userId", Constants.userId);
			// The cart row is named by pkShopCar, and count is the new quantity sent as a string.
			jsonMap.put("pkShopCar", pkShopCar); 
			jsonMap.put("count", count); 
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		/**10313结算*/
		public static ArrayList<NameValuePair> obtainTXN10313Params(ArrayList<Map<String,Object>> productList, String payType, String logisticsType) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10313"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			jsonMap.put("userId", Constants.userId);
			jsonMap.put("logisticsType", logisticsType); 
			// The caller's list of maps is put into the JSON map as a single nested value, so
			// map2json has to turn it into a JSON array of objects.
			jsonMap.put("productList", productList); 
			jsonMap.put("payType", payType); 
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10504信息编辑*/
		public static ArrayList<NameValuePair> obtainTXN10504Params(String userName, String userPic, String sex, String companyName) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10504"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			jsonMap.put("userId", Constants.userId);
			jsonMap.put("userName", userName); 
			jsonMap.put("userPic", userPic); 
			jsonMap.put("sex", sex);
			jsonMap.put("companyName", companyName); 
			
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10307商品直接购买*/
		public static ArrayList<NameValuePair> obtainTXN10307Params(ArrayList<Map<String, Object>> productList, String logisticsType, String payType, String address, String tel, String receiver, String province, String city, String area) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10307"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			jsonMap.put("userId", Constants.userId);
			jsonMap.put("productList", productList); 
			jsonMap.put("logisticsType", logisticsType); 
			// Always "1" here; it is the only field in this builder that the caller cannot set.
			jsonMap.put("subType", "1"); 
			jsonMap.put("payType", payType); 
			jsonMap.put("address", address); 
			jsonMap.put("tel", tel); 
			jsonMap.put("receiver", receiver); 
			jsonMap.put("province", province); 
			jsonMap.put("city", city); 
			// The delivery address travels inside the order request itself rather than as a
			// saved-address key.
			jsonMap.put("area", area); 
			
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10302订单详情*/
		public static ArrayList<NameValuePair> obtainTXN10302Params(String orderId) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10302"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			// The user id is sent along with the order id.
			jsonMap.put("userId", Constants.userId);
			jsonMap.put("orderId", orderId);
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10304删除或取消收藏*/
		public static ArrayList<NameValuePair> obtainTXN10304Params(String pkShopCar, String deleteType) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10304"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			jsonMap.put("userId", Constants.userId);
			// The same pkShopCar key as 10305 names the cart item being removed.
			jsonMap.put("pkShopCar", pkShopCar);  //购物车itemId
			jsonMap.put("deleteType", deleteType); //0为收藏，1为非收藏
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10309取消订单*/
		public static ArrayList<NameValuePair> obtainTXN10309Params(String orderId) {
			// Same field layout as 10302; the two lists differ only in TXNCODE.
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10309"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			jsonMap.put("userId", Constants.userId);
			jsonMap.put("orderId", orderId);
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10314通知列表*/
		public static ArrayList<NameValuePair> obtainTXN10314Params(String type) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10314"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			jsonMap.put("bz1", type); //1 资讯   2：公告    3:活动    4:安全
			// Page size and page number are fixed, so every call asks for page 1 with page size
			// 100 and callers cannot page further.
			jsonMap.put("pageSize", "100"); //页大小
			jsonMap.put("pageNumber", "1"); //页码，初始为1
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10200商城首页接口*/
		public static ArrayList<NameValuePair> obtainTXN10200Params() {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10200"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			// Unlike 10201, where the caller chooses codeGroup, this builder always sends
			// "industry".
			jsonMap.put("codeGroup", "industry");
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10204首页进入app收藏列表*/
		public static ArrayList<NameValuePair> obtainTXN10204Params(String trade_code) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10204"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			// Pairs the stored user id with the caller's trade_code, the same snake_case key used
			// by 10202 and 10203.
			jsonMap.put("userId", Constants.userId); 
			jsonMap.put("trade_code", trade_code); 
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10308支付成功后修改状态*/
		public static ArrayList<NameValuePair> obtainTXN10308Params(String orderId, String payType, String state) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10308"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			// No userId is added here, so the request carries only the order id, payment type and
			// state passed in.
			jsonMap.put("orderId", orderId); 
			jsonMap.put("payType", payType); 
			jsonMap.put("state", state); 
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10517商品加入购物车*/
		public static ArrayList<NameValuePair> obtainTXN10517Params(String productId, String specId, String oprType, String tradeType) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10517"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			jsonMap.put("userId", Constants.userId); 
			// Carries productId, specId and tradeType as 10303 does, but no price, unit or count;
			// the change is given by oprType alone.
			jsonMap.put("productId", productId); 
			jsonMap.put("specId", specId); 
			jsonMap.put("oprType", oprType); //0:为增加，1：为减少
			jsonMap.put("tradeType", tradeType); 
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10518查询钱包金额*/
		public static ArrayList<NameValuePair> obtainTXN10518Params() {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10518"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			jsonMap.put("userId", Constants.userId); 
			// City again comes from Constants.city, and paging is fixed at page 1 with size 100 as
			// in 10314.
			jsonMap.put("city", Constants.city); 
			jsonMap.put("pageSize", "100"); //页大小
			jsonMap.put("pageNumber", "1"); //页码，初始为1
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10513钱包充值*/
		public static ArrayList<NameValuePair> obtainTXN10513Params() {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10513"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			// Only the user id is sent; no amount is part of this request.
			jsonMap.put("userId", Constants.userId); 
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		/**10514充值记录*/
		public static ArrayList<NameValuePair> obtainTXN10514Params(String pageNumber) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10514"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			jsonMap.put("userId", Constants.userId); 
			// Page size is fixed at 20 while the caller supplies the page number, so for example
			// page "3" asks for the third page of size 20.
			jsonMap.put("pageSize", "20"); //页大小
			jsonMap.put("pageNumber", pageNumber); //页码，初始为1
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10515充值更新*/
		public static ArrayList<NameValuePair> obtainTXN10515Params(String rechargeAmount, String rechargeChannel) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10515"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			jsonMap.put("userId", Constants.userId);
			// The amount and channel are sent as the caller's strings; this method does not parse
			// or format the amount.
			jsonMap.put("rechargeAmount", rechargeAmount); 
			jsonMap.put("rechargeChannel", rechargeChannel); 
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
		/**10516获取充值订单支付信息*/
		public static ArrayList<NameValuePair> obtainTXN10516Params(String orderId) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("TXNCODE", "10516"));
			Map<String,Object> jsonMap = new HashMap<String,Object>();
			jsonMap.put("userId", Constants.userId);
			// The order id is sent together with the stored user id.
			jsonMap.put("orderId", orderId); 
			String param = JsonUtil.map2json(jsonMap);
			list.add(new BasicNameValuePair("reqStr", param));
			return list;
		}
		
}
