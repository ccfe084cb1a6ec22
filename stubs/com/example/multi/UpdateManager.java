// Stand-in for the update library Main configures (no registry here serves it). It reads a plain XML config
// (<update><versionCode/><versionName/></update>) from updateUrl + xmlName, offers a newer version in a dialog,
// and downloads updateUrl + apkName into the app's files before handing it to the installer.
package com.example.multi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class UpdateManager {
	public static String apkName;
	public String xmlName;
	public String packageName;
	public String updateUrl;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int latestVersionCode = -1;
	private String latestVersionName;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public boolean isInitialized() {
		return xmlName != null && apkName != null && packageName != null && updateUrl != null;
	}

	public String loadConfig() throws IOException {
		return new String(download(updateUrl + xmlName), "UTF-8");
	}

	public void parseConfig(String xml, boolean notify) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		latestVersionCode = Integer.parseInt(doc.getElementsByTagName("versionCode").item(0).getTextContent().trim());
		latestVersionName = doc.getElementsByTagName("versionName").item(0).getTextContent().trim();
		if (notify && !isLatest()) {
			showUpdateDialog();
		}
	}

	public boolean isLatest() {
		try {
			return latestVersionCode <= context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			return true;
		}
	}

	public void checkUpdate() {
		new Thread() {
			public void run() {
				try {
					final String xml = loadConfig();
					mainHandler.post(new Runnable() {
						public void run() {
							try {
								parseConfig(xml, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void showUpdateDialog() {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + latestVersionName)
				.setMessage("是否下载并安装新版本？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						downloadApk();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void downloadApk() {
		new Thread() {
			public void run() {
				try {
					final File apk = new File(context.getFilesDir(), apkName);
					OutputStream out = new FileOutputStream(apk);
					out.write(download(updateUrl + apkName));
					out.close();
					mainHandler.post(new Runnable() {
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
