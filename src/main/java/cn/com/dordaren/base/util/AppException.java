/*
 * Turns exceptions into short user-facing Chinese messages and also serves as the process-wide
 * handler for uncaught exceptions, through one shared instance. Callers get that instance from
 * getInstance. init installs it as the default handler and remembers the handler it replaced, and
 * uncaughtException passes each exception on to that remembered handler. dealException does not
 * touch that state: it prints the stack trace and returns one of the ERR_TYPE strings, chosen by
 * the first type test that matches. Each ERR_TYPE string sits next to an ERR_CODE number.
 */
package cn.com.dordaren.base.util;

import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.gson.JsonSyntaxException;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * App异常
 */
public class AppException extends Exception implements
		Thread.UncaughtExceptionHandler {
	private static final long serialVersionUID = -3016130710112071202L;

	/*** 未知的程序异常 **/
	public static final String ERR_TYPE_UNKNOWN = "未捕获异常";
	public static final int ERR_CODE_UNKNOWN = 10001;

	/*** 空指针异常 **/
	public static final String ERR_TYPE_NULL_POINT = "空指针异常";
	public static final int ERR_CODE_NULL_POINT = 10002;

	/*** 文件不存在异常 **/
	public static final String ERR_TYPE_FILT_NOT_FOUND = "文件不存在";
	public static final int ERR_CODE_FILE_NOT_FOUND = 10003;

	/*** 非法状态异常 **/
	public static final String ERR_TYPE_ILLEGAL_STATE = "非法状态异常";
	public static final int ERR_CODE_ILLEGAL_STATE = 10006;
	
	/*** 网络连接超时 **/
	public static final String ERR_TYPE_SOCKET_TIMEOUT = "网络繁忙，请稍候再试";
	public static final int ERR_CODE_SOCKET_TIMEOUT = 10005;

	/*** 网络连接异常 **/
	public static final String ERR_TYPE_CONNECT = "网络连接没有打开，请检查网络设置";
	public static final int ERR_CODE_CONNECT = 10007;

	/*** IO异常 **/
	public static final String ERR_TYPE_IO = "文件操作异常";
	public static final int ERR_CODE_IO = 10010;
	
	/*** 数组越界异常 **/
	public static final String ERR_TYPE_INDEX_OUT_OF_BOUNDS = "数组越界异常";
	public static final int ERR_CODE_INDEX_OUT_OF_BOUNDS = 10011;
	
	/*** 网络断开重置异常**/
	public static final String ERR_TYPE_SOCKET_ECONNRESET = "与服务器连接中断，请稍候再试";
	public static final int ERR_CODE_SOCKET_ECONNRESET = 10012;
	
	/*** 数据流关闭异常 **/
	public static final String ERR_TYPE_IO_EOF = "数据流已关闭";
	public static final int ERR_CODE_IO_EOF = 10013;
	
	/**sqlite IO异常**/
	public static final String ERR_TYPE_SQLITE_DISK_IO = "数据库读取失败";
	public static final int ERR_CODE_SQLITE_DISK_IO = 10014;
	/** sqlite 没有可用列异常 **/
	public static final String ERR_TYPE_SQLITE_NO_SUCH_COLUMN = "数据库列名错误";
	public static final int ERR_CODE_SQLITE_NO_SUCH_COLUMN = 10015;
	/** sqlite 没有可用表异常 **/
	public static final String ERR_TYPE_SQLITE_NO_SUCH_TABLE = "数据库表名错误";
	public static final int ERR_CODE_SQLITE_NO_SUCH_TABLE = 10016;
	/** json 解析异常 **/
	public static final String ERR_TYPE_JSON_SYNTAX_ERROR = "json解析失败";
	public static final int ERR_CODE_JSON_SYNTAX_ERROR = 10017;
	
	
	/**
	 * Created lazily. The constructor is private, so getInstance is the only way to obtain an
	 * instance.
	 */
	private static AppException mException;
	/** 之前的默认处理器（系统的会结束进程） **/
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/**
	 * Synchronized so that two threads racing on the first call cannot create two instances.
	 */
	public synchronized static AppException getInstance() {
		if (mException == null) {
			mException = new AppException();
		}
		return mException;
	}

	private AppException() {

	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// Makes this instance the process-wide handler for exceptions no thread catches; the
		// context argument is not used. The handler installed before is kept to hand on to.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// This check matters. Without it, a second init call would record this instance as its
			// own predecessor, and uncaughtException would then call itself without end.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {
		// Prints the stack trace, then hands on to the handler installed before, which ends the process.
		ex.printStackTrace();
		// When there was no earlier handler, the trace is printed and nothing else happens here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 处理异常信息，给用户显示异常信息
	 */
	public String dealException(Exception e) {
		e.printStackTrace();
		// Stays the unknown-error message when no branch below matches.
		String errType = ERR_TYPE_UNKNOWN;

		// 对网络异常进行分类处理
		if (e instanceof NullPointerException) {
			errType = ERR_TYPE_NULL_POINT;
		} else if (e instanceof FileNotFoundException) {
			errType = ERR_TYPE_FILT_NOT_FOUND;
		} else if (e instanceof SocketTimeoutException
				||e instanceof ConnectTimeoutException
				|| e instanceof TimeoutError) {
			errType = ERR_TYPE_SOCKET_TIMEOUT;
		} else if (e instanceof IllegalStateException) {
			errType = ERR_TYPE_ILLEGAL_STATE;
		}else if (e instanceof ConnectException
				|| e instanceof UnknownHostException
				|| e instanceof ServerError
				|| e instanceof NetworkError
				|| e instanceof NoConnectionError){
			// ConnectException is a SocketException and UnknownHostException an IOException, so this
			// branch must stay above those branches. Volley errors are not IOExceptions.
			errType = ERR_TYPE_CONNECT;
		} else if (e instanceof SocketException) {
			// Other SocketException subclasses stop here before reaching the IOException branch
			// below.
			errType = ERR_TYPE_SOCKET_ECONNRESET;
		} else if (e instanceof EOFException) {
			errType = ERR_TYPE_IO_EOF;
		} else if (e instanceof IOException) {
			errType = ERR_TYPE_IO;
		} else if (e instanceof IndexOutOfBoundsException) {
			errType = ERR_TYPE_INDEX_OUT_OF_BOUNDS;
		} else if (e instanceof SQLiteDiskIOException) {
			errType = ERR_TYPE_SQLITE_DISK_IO;
		} else if (e.getMessage() != null && e.getMessage().contains("no such column")) {
			errType = ERR_TYPE_SQLITE_NO_SUCH_COLUMN;
		} else if (e.getMessage() != null && e.getMessage().contains("no such table")) {
			errType = ERR_TYPE_SQLITE_NO_SUCH_TABLE;
		} else if (e.getCause() instanceof JsonSyntaxException){
			errType = ERR_TYPE_JSON_SYNTAX_ERROR;
		}
		
		return errType;
	}

}
