package cn.evritor.qiyu.config;

/**
 * Text shown for an HTTP status that is not a success.
 */
public class HttpCode {

	public static String getErrorMessage(int httpCode) {
		switch (httpCode) {
		case 400:
			return "请求参数有误";
		case 401:
			return "登录已过期，请重新登录";
		case 403:
			return "没有权限执行此操作";
		case 404:
			return "请求的内容不存在";
		case 405:
			return "操作不被允许";
		case 408:
			return "请求超时，请重试";
		case 409:
			return "数据已存在";
		case 422:
			return "提交的数据有误";
		case 500:
		case 502:
		case 503:
		case 504:
			return "服务器繁忙，请稍后再试";
		default:
			return "网络请求失败(" + httpCode + ")";
		}
	}
}
