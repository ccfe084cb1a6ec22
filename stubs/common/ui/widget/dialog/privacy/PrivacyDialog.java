// Stand-in for the privacy dialog library (no registry here serves it): a short text and two buttons,
// each calling its listener method and closing the dialog.
package common.ui.widget.dialog.privacy;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PrivacyDialog extends Dialog {
	public interface Listener {
		void onCertainButtonClick();

		void onQuXiaoButtonClick();
	}

	private Listener listener;
	public final Button certainButton;
	public final Button quXiaoButton;

	public PrivacyDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		text.setText("请允许应用使用存储、电话和位置权限");
		layout.addView(text);
		certainButton = new Button(context);
		certainButton.setText("同意");
		quXiaoButton = new Button(context);
		quXiaoButton.setText("取消");
		layout.addView(certainButton);
		layout.addView(quXiaoButton);
		certainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onCertainButtonClick();
				dismiss();
			}
		});
		quXiaoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onQuXiaoButtonClick();
				dismiss();
			}
		});
		setContentView(layout);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
