/*
 * Edits the server settings stored in PreferenceUtils slot 1: host, main port, HTTP port and the
 * TCP or UDP choice. loadSettings fills the fields from stored values before it attaches the text
 * watchers and the checked-change listener, so the initial fill does not trigger them. The add
 * button checks the host and both ports with the regex helpers. Only if every check passes does it
 * save them with the protocol field and close; otherwise it shows a toast and stores nothing.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import elink.mobile.im.util.PreferenceUtils;

import java.util.regex.Pattern;

/**
 * 添加服务器
 */
public class SetNetActivity extends Activity implements OnClickListener {

	private Button leftButton;
	// 标题栏
	private TextView titleText;
	EditText addressEdit, portEdit;
	private EditText httpPortEdit;
	ImageView clearAddressButton, clearPortButton;
	private Button addButton;
	private RadioGroup protocolGroup;
	RadioButton tcpRadio, udpRadio;
	/**
	 * Defaults to the UDP label. loadSettings replaces it with any stored non-empty value, and
	 * this field is what the add button saves.
	 */
	String protocol = Protocol.UDP.getLabel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setnet_activity);
		// 初始化页面上组件
		initViews();
	}

	/**
	 * 初始化页面组件
	 */
	private void initViews() {
		// 获取页面控件
		leftButton = (Button) findViewById(R.id.leftBtn);
		titleText = (TextView) findViewById(R.id.title);
		addressEdit = (EditText) findViewById(R.id.address);
		portEdit = (EditText) findViewById(R.id.duankou);
		httpPortEdit = (EditText) findViewById(R.id.httpPort);
		clearAddressButton = (ImageView) findViewById(R.id.delete1);
		clearPortButton = (ImageView) findViewById(R.id.delete2);
		addButton = (Button) findViewById(R.id.addto_btn);

		// 设置显示内容
		titleText.setText(R.string.setnet_activity_title);
		leftButton.setVisibility(View.VISIBLE);

		leftButton.setOnClickListener(this);
		clearAddressButton.setOnClickListener(this);
		clearPortButton.setOnClickListener(this);
		addButton.setOnClickListener(this);

		// 加载原有的配置信息
		protocolGroup = (RadioGroup) findViewById(R.id.group);
		tcpRadio = (RadioButton) findViewById(R.id.tcp);
		udpRadio = (RadioButton) findViewById(R.id.udp);
		loadSettings();
	}

	/**
	 * 加载设置
	 */
	private void loadSettings() {
		String address = PreferenceUtils.getServerIp(this,1);
		int port = PreferenceUtils.getServerPort(this,1);
		addressEdit.setText(address);

		// A stored port of 0 is shown as an empty field. The HTTP port is always shown as a
		// number.
		if (port == 0) {
			portEdit.setText("");
		} else {
			portEdit.setText(String.valueOf(port));
		}
		int httpPort=PreferenceUtils.getServerHttpPort(this,1);
		httpPortEdit.setText(String.valueOf(httpPort));
		addressEdit.addTextChangedListener(new IpTextWatcher(this));
		portEdit.addTextChangedListener(new PortTextWatcher(this));
		String savedProtocol = PreferenceUtils.getProtocol(this);
		if (!"".equals(savedProtocol)) {
			protocol = savedProtocol;
		}
		// Any stored value other than the UDP label checks the TCP button.
		if (Protocol.UDP.getLabel().equals(protocol)) {
			protocolGroup.check(R.id.udp);
		} else {
			protocolGroup.check(R.id.tcp);
		}
		protocolGroup.setOnCheckedChangeListener(new NetModeCheckedListener(this));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.delete1:
				// 清空地址信息
				addressEdit.setText("");
				break;
			case R.id.delete2:
				// 清空端口信息
				portEdit.setText("");
				break;
			case R.id.addto_btn:
				// 保存地址和端口信息到共享文件
				String address = addressEdit.getText().toString();
				String port = portEdit.getText().toString();
				String httpPort=httpPortEdit.getText().toString();
				boolean isValidAddress = isValidHost(address);
				boolean isValidPort = isValidPort(port);
				boolean isValidHttpPort=isValidPort(httpPort);
				if (address == null || "".equals(address.trim()) || port == null || "".equals(port) || !isValidAddress || !isValidPort||httpPort==null||"".equals(httpPort)||!isValidHttpPort) {
					Toast.makeText(this, "IP地址端口号设置有误！", Toast.LENGTH_LONG).show();
				} else {
					int serverPort = 0;
					try {
						serverPort = Integer.parseInt(port);
					} catch (Exception e) {
					}
					int serverHttpPort=9090;
					try{
						serverHttpPort=Integer.parseInt(httpPort);
					} catch (Exception e){}
					// The address is stored trimmed, in the same slot 1 that loadSettings reads,
					// and then the activity closes.
					PreferenceUtils.saveServerInfo(this, 1, address.trim(), serverPort, serverHttpPort);
					PreferenceUtils.setProtocol(this, protocol);
					finish();
				}
				break;
			case R.id.leftBtn:
				// The back button closes the activity without saving.
				finish();
				break;
		}
	}

	/**
	 * 该方法判断IP输入框内容是否为合法的内容，不仅判断是否目或者IP地址
	 *
	 * @param address 地址信息
	 * @return 是否合法 true 合法 false 非法
	 */
	protected boolean isValidHost(String address) {
		// An IPv4 form is tried first and a domain name second. Null or blank input is rejected.
		boolean result = false;
		// 如果不为空判断是否合法
		if (address != null && !"".equals(address.trim())) {
			// 判断是否为IP地址
			result = isIpAddress(address);
			// 判断是否域名
			if (!result) {
				result = isDomainName(address);
			}
		}
		return result;
	}

	/**
	 * 该方法判断IP输入框内容是否为合法的IP地址
	 *
	 * @param address IP地址信息
	 * @return 是否为合法的IP地址 true 是合法的IP地址 false 不是合法的IP地址
	 */
	protected boolean isIpAddress(String address) {
		return Pattern.compile("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$").matcher(address).matches();
	}

	/**
	 * 该方法判断IP输入框内容是否为合法的域名
	 *
	 * @param address 域名信息
	 * @return 是否为合法的域名 true 是合法的域名 false 不是合法的域名
	 */
	protected boolean isDomainName(String address) {
		// matches() needs the whole string to fit: at least two dot-separated labels of 1 to 63
		// letters, digits or hyphens, none starting with a hyphen, plus an optional trailing dot.
		// So example.com passes, but a single label such as localhost fails.
		return Pattern.compile("[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?").matcher(address).matches();
	}

	protected boolean isValidPort(String port) {
		// Accepts 1 to 65535 without leading zeros, built from the ranges 1–9999, 10000–59999,
		// 60000–64999, 65000–65499, 65500–65529 and 65530–65535. So 0, 0080 and 65536 fail.
		return Pattern.compile("^([1-9][0-9]{0,3}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]{1}|6553[0-5])$").matcher(port).matches();
	}

	/**
	 * Each label equals its constant's name. loadSettings compares the stored protocol against the
	 * UDP label.
	 */
	enum Protocol {
		TCP("TCP"),
		UDP("UDP");
		private String label;

		private Protocol(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}
}
