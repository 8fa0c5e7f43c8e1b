/*
 * Runs the camera settings screen: it fills segmented choice groups, sliders and four buttons from
 * parallel arrays, then fetches the camera's current menu values in the background and echoes them
 * into those controls. While the echo runs, isEcho keeps radio checks from being sent back to the
 * camera. After that, each user choice becomes a property/value command built through
 * CameraCommand. The recording flag read from the camera blocks formatting and restoring defaults,
 * and it disables some groups. After a successful TV system change or a restore of defaults, the
 * values are fetched again so the controls match the camera.
 */
package tw.com.pelnovan.IPCamViewer.Control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lannono.CarEye.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import moe.mipa.utils.ZSUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.pelnovan.IPCamViewer.CameraCommand;
import tw.com.pelnovan.IPCamViewer.MainActivity;

public class CamSettingsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * Position i here matches segArray, segValStringsArray and segCommandArray at i, and the view
	 * id "setting_seg" + i; the slider names work the same way with sliderArray,
	 * sliderCommandArray and "setting_slider" + i.
	 */
	private String[] segPropertyArray = { "Videores", "Imageres", "MTD", "VideoClipTime", "Flicker", "AWB", "TVSystem" };
	private String[] sliderPropertyArray = { "Exposure", "GcrashLevel", "ShockLevel" };

	private String[][] segValStringsArray;
        /**
         * Each row must have as many entries as the matching label row, because a radio button's
         * id is its index and is used directly here; e.g. checking the second Flicker button (id
         * 1) sends Flicker=60Hz.
         */
        private String[][] segCommandArray = {
            {"1080P30fps", "720P30fps", "720P60fps", "VGA"},
            {"14M", "12M", "8M", "5M", "3M", "2M"},
            {"Off", "Low", "Middle", "High"},
            {"OFF", "1MIN", "2MIN", "3MIN"},
            {"50Hz", "60Hz"},
            {"Auto", "Daylight", "Cloudy"},
            {"NTSC", "PAL"}
        };
        /**
         * A slider value is used as the index, so Exposure value 6 sends "EV0"; the two level rows
         * run "000","009","005","001", the same order analysisJson uses to turn camera levels 0,
         * 9, 5, 1 into slider positions 0 to 3.
         */
        private String[][] sliderCommandArray = {
            {"EVN200", "EVN167", "EVN133", "EVN100", "EVN067", "EVN033", "EV0", "EVP033", "EVP067", "EVP100", "EVP133", "EVP167", "EVP200"},
            {"000", "009", "005", "001"},
            {"000", "009", "005", "001"}
        };
	private List<SegmentedGroup> segArray = new ArrayList<SegmentedGroup>(segPropertyArray.length);
	private List<Slider> sliderArray = new ArrayList<Slider>(sliderPropertyArray.length);
        private List<Button> btnArray = new ArrayList<Button>(4);

	/**
	 * True while controls are being set from the camera's reply, so the checks made by the echo
	 * are not sent back as commands.
	 */
	private boolean isEcho;
	/**
	 * Set from the "Record" value in the camera reply; while true, formatting and restoring
	 * defaults only show a toast.
	 */
	private boolean isRecording = false;
	private TextView fwVersion;
	private TextView appVersion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZSUtils.ZSLog("onCreate");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((MainActivity) getActivity()).setActivityTitle(R.string.label_camera_settings);
		View rootView = inflater.inflate(R.layout.fragment_camsettings, container, false);

		findViews(rootView);

		// Set before the fetch starts and cleared in its onPostExecute, so a user change is sent
		// only after the echo has finished.
		isEcho = true;
		new GetMenuSettingsValues().execute();

		ZSUtils.ZSLog("onCreateView");
		return rootView;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs after onCreateView has filled segArray; initSegmented adds buttons only to empty
		// groups, so running it again adds no duplicates.
		for (int index = 0; index < segArray.size(); index++) {
			SegmentedGroup seg = segArray.get(index);
			initSegmented(seg, segValStringsArray[index]);
		}
		
		updateSegmentColor();
	}
	private void updateSegmentColor() {
		int[] buttonTextColor = { // 文字顏色
				getResources().getColor(R.color.navigation_color1),
				getResources().getColor(R.color.navigation_color2), 
				getResources().getColor(R.color.navigation_color3),
				getResources().getColor(R.color.navigation_color4)
			};
		// Colours repeat every four groups, so group 4 gets the same tint as group 0; a disabled
		// group (set while recording) is gray.
		for (int i = 0; i < segArray.size(); i++) {
	        SegmentedGroup seg = segArray.get(i);
	        if (seg.isEnabled())
	        	seg.setTintColor(buttonTextColor[i % buttonTextColor.length]);
			else
	        	seg.setTintColor(Color.GRAY);
		}
	}
	private void findViews(View rootView) {

		int i;
		segArray.clear();
		sliderArray.clear();
		btnArray.clear();
		// Built here rather than as a field initializer because getString needs the fragment's
		// resources; the row order and lengths must match segPropertyArray and segCommandArray.
		segValStringsArray = new String[][] {
				{ "1080p 30", "720p 30", "720p 60", "VGA" },
				{ "14M", "12M", "8M", "5M", "3M", "2M" },
				{ getString(R.string.label_off),
					getString(R.string.label_Low),
					getString(R.string.label_Middle),
					getString(R.string.label_High) },
				{ getString(R.string.label_off), "1Min", "2Min", "3Min" },
				{ getString(R.string.Flicker_50),
					getString(R.string.Flicker_60) },
				{ getString(R.string.AWB_Auto),
					getString(R.string.AWB_Daylight),
					getString(R.string.AWB_Cloudy) }
		        ,
				{ "NTSC", "PAL" },
		};

		for (i=0; i<segPropertyArray.length; i++) {
            // Views are found by the generated names setting_seg0 to setting_seg6, so the layout
            // must define one id for each property.
            int resourceId = ZSUtils.getResourceId("setting_seg" + i, "id", getActivity());
            SegmentedGroup seg = rootView.findViewById(resourceId);
            seg.setOnCheckedChangeListener(this);
            segArray.add(seg);
        }
		for (i=0; i<sliderPropertyArray.length; i++) {
            int resourceId = ZSUtils.getResourceId("setting_slider" + i,"id", getActivity());
            Slider slider = rootView.findViewById(resourceId);
            slider.setOnSeekBarChangeListener(this);
            sliderArray.add(slider);
        }
		// The four buttons are added in id order, and that order is the case number in onClick.
		for(i=0; i<4; i++) {
            int resourceId = ZSUtils.getResourceId("setting_btn"+i, "id", getActivity());
            Button btn = rootView.findViewById(resourceId);
            btn.setOnClickListener(this);
            btnArray.add(btn);
        }
        fwVersion = rootView.findViewById(R.id.FWVersionNum);
        appVersion = rootView.findViewById(R.id.APPVersionNum);
        appVersion.setText(ZSUtils.getAppVersion(getActivity()));
	}

	@SuppressLint("InflateParams")
	private void initSegmented(SegmentedGroup segmented, String[] textArray) {
		if (segmented != null && textArray != null && segmented.getChildCount() == 0) {
		    for (int i = 0; i < textArray.length; i++) {
		        // Inflated with no parent and added by hand, hence the suppressed lint warning.
		        RadioButton radioButton = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.radio_button_item, null);
		        radioButton.setText(textArray[i]);
				// Using the index as id lets onCheckedChanged and the echo treat checkedId as a
				// row position.
				radioButton.setId(i); // 当发送命令需要自动找到命令文本时，只需要构建一个字符串数组，索引为segmented中文本项目的索引
		        segmented.addView(radioButton);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		ZSUtils.ZSLog("%s", isEcho ? "回显中" : "回显完成");
		if (isEcho == false) {
			// The group's position in segArray selects both the property name and the command row.
			final int index = segArray.indexOf(group);
            sendCommand(segPropertyArray[index], segCommandArray[index][checkedId]);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Not gated by isEcho; the value indexes the command row directly, so it must stay between
		// 0 and row length minus one.
		final int index = sliderArray.indexOf(seekBar);
		final int value = ((Slider) seekBar).getValue();
		sendCommand(sliderPropertyArray[index], sliderCommandArray[index][value]);
	}

	@Override
	public void onClick(final View v) {
		// A view not in btnArray gives -1 and matches no case.
		switch(btnArray.indexOf(v)) {
		case 0:
			// 网络设置
			MainActivity.pushFragment(this, new NetworkConfigurationsFragment());
			break;
		case 1:
			// sdcard格式化
			if (isRecording == false) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.Format_Title));
				builder.setMessage(getString(R.string.Format_Msg));
				builder.setPositiveButton(getString(R.string.Format_Yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 sendCommand("FormatSdCard", "YES");
						}
					});
				builder.setNegativeButton(getString(R.string.Format_No), null);
				builder.show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.setting_recording), Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			// 进阶选项
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.Advanced_EnterPassword));
			final EditText advancedEnterAlert = (EditText) LayoutInflater.from(getActivity()).inflate(R.layout.advanced_enter_alert,
					null);
			builder.setView(advancedEnterAlert);
			builder.setPositiveButton(getString(R.string.Format_Yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if ("1503".equals("" + advancedEnterAlert.getText())) {
								MainActivity.pushFragment(CamSettingsFragment.this,
										new AnvancedOptionsFragment());
							}
						}
					});
			builder.setNegativeButton(getString(R.string.Format_No), null);
			builder.show();
			break;
		case 3:
			// 恢复默认值
			if (isRecording == false) {
				AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
				builder2.setTitle(getString(R.string.Restore_Title));
				builder2.setPositiveButton(getString(R.string.Format_Yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
		                         // Unlike sendCommand, this task checks the reply, and on success
		                         // it refetches the settings so the restored values show.
		                         new AsyncSendCommand().execute(CameraCommand.commandURL("Default", "yes"));
							}
						});
				builder2.setNegativeButton(getString(R.string.Format_No), null);
				builder2.show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.setting_recording), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Returns false only when no URL can be built for a non-TVSystem property; a null TVSystem URL
	 * still goes to CommandTvSystem, which then reports failure.
	 */
	private boolean sendCommand(String property, String value) {
		    URL url = CameraCommand.commandURL(property, value);
            if("TVSystem".equals(property)) {
                new CommandTvSystem().execute(url);
            }else{
                 ZSUtils.ZSLog("url = " + url);
                 if (url == null) return false;
                 new CameraCommand.SendRequest().execute(url);
            }
            return true;
	}

	private class GetMenuSettingsValues extends AsyncTask<URL, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(URL... params) {

			// The execute arguments are ignored; the URL always comes from CameraCommand.
			URL url = CameraCommand.commandGetMenuSettingsValuesUrl();
			if (url == null)
				return null;
			return CameraCommand.sendRequest(url);
		}

		@Override
		protected void onPostExecute(String result) {
			ZSUtils.ZSLoge("Requesting Result = " + result);
			// A screen that was left before the reply came shows nothing.
			if (getActivity() == null) return;
			if (result != null && !"".equals(result)) {
				echoUIWithJson(result);
			}
			// The echo ends here, with or without a reply; later changes are sent.
			isEcho = false;
		}

		/**
		 * The reply is lines of name=value; a line with no '=' or more than one is skipped, and
		 * names are compared without regard to case.
		 */
		private void echoUIWithJson(String result) {
			// check() below fires onCheckedChanged, so the flag is set again here in case this
			// runs outside the first fetch.
			isEcho = true;
			String[] paramArray = result.split("\n");
			for (String paramStr : paramArray) {
				String[] properties = paramStr.split("=");
				if (properties.length == 2) {
					if (properties[0].equalsIgnoreCase(CameraCommand.getCommandName("EV"))) {
						Slider slider = sliderArray.get(0);
						int value = Integer.parseInt(properties[1]);
						// Clamped to the slider's own range, e.g. 20 on a slider with maximum 12
						// becomes 12.
						value = Math.min(Math.max(value, slider.getMinimumValue()), slider.getMaximumValue());
						slider.setValue(value);
						ZSUtils.ZSLoge(sliderPropertyArray[0] + " " + properties[1]);
					} else if (properties[0].equalsIgnoreCase(CameraCommand.getCommandName("FWversion"))) {
						// Only a value with exactly one ':' changes the field, e.g. "a:b" shows
						// "b".
						String[] valArray = properties[1].split(":");
						if (valArray.length == 2) {
							fwVersion.setText(valArray[1]);
						}
						ZSUtils.ZSLoge("FWversion " + properties[1]);
					} else {
						// TVSystem is not matched here; it is read from the JSON value
						for (int index = 0; index < segPropertyArray.length - 1; index++) {
							if (properties[0].equalsIgnoreCase(CameraCommand.getCommandName(segPropertyArray[index]))) {
								if (index == 5) {
									analysisJson(properties[1]);
								} else {
									SegmentedGroup sg = segArray.get(index);
									// Clamps to the number of buttons, e.g. 7 for the four video
									// choices checks id 3, and -1 checks id 0.
									int checkedId = Math.min(Math.max(Integer.parseInt(properties[1]), 0), sg.getChildCount() - 1);
									sg.check(checkedId);
								}
								ZSUtils.ZSLoge("[" + index + "]" + segPropertyArray[index] + " " + properties[1]);
								// Stops at the first matching property so a line updates one group
								// at most.
								break;
							}
						}
					}
				}
			}
		}

 		private void analysisJson(String jsonStr) {
 			try {
 				String item;
 				JSONObject json = new JSONObject(jsonStr);
                 SegmentedGroup sg = segArray.get(5);
                 // The value for the AWB name is a JSON object that carries AWB plus the S6, S9,
                 // TV and Record fields.
                 int checkedId = Math.min(Math.max(Integer.parseInt(json.getString(segPropertyArray[5])),0),sg.getChildCount()-1);
                 sg.check(checkedId);
 				Slider slider = sliderArray.get(1);
 				// A camera level of 0, 9, 5 or 1 moves the slider to 0, 1, 2 or 3; any other level
 				// leaves it unchanged.
 				switch (Integer.parseInt(json.getString(item = "S6"))) {
 				case 0:
 					slider.setValue(0);
 					break;
 				case 1:
 					slider.setValue(3);
 					break;
 				case 5:
 					slider.setValue(2);
 					break;
 				case 9:
 					slider.setValue(1);
 					break;
 				}
 				ZSUtils.ZSLoge(item + " " + json.getString(item));

 				slider = sliderArray.get(2);
 				switch (Integer.parseInt(json.getString(item = "S9"))) {
 				case 0:
 					slider.setValue(0);
 					break;
 				case 1:
 					slider.setValue(3);
 					break;
 				case 5:
 					slider.setValue(2);
 					break;
 				case 9:
 					slider.setValue(1);
 					break;
 				}
 				ZSUtils.ZSLoge(item + " " + json.getString(item));
                 SegmentedGroup segTV = segArray.get(6);
                 checkedId = Math.min(Math.max(Integer.parseInt(json.getString("TV")), 0), segTV.getChildCount() - 1);
				 segTV.check(checkedId);
 				ZSUtils.ZSLoge("TV " + json.getString("TV"));
 				
 				// Only "1" counts as recording.
 				checkedId = Integer.parseInt(json.getString("Record"));
 				isRecording = checkedId == 1;
				// Disables groups 0, 1 and 3 while recording; group 2 stays enabled, and groups 4
				// to 6 are not touched.
				for (int i = 0; i < 4; i++) {
					if (i != 2) {
						segArray.get(i).setEnabled(isRecording == false);
					}
				}
				updateSegmentColor();
 			} catch (JSONException e) {
 				e.printStackTrace();
 			}
 		}
 	}

	private class AsyncSendCommand extends AsyncTask<URL, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(URL... params) {

			// A null URL is reported as failure in onPostExecute.
			return params[0] == null ? null : CameraCommand.sendRequest(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			Context context = getActivity();
			if (context == null) {
				return;
			}
			if (result != null) {
				// Each "0\nOK\n" block is removed, and the command counts as successful only if
				// nothing is left, e.g. "0\nOK\n" succeeds and "0\nOK\nX" fails.
				result = result.replaceAll("0\\nOK\\n", "");
			}
			boolean isSuccess = result != null && result.isEmpty();
			if (isSuccess) {
				Toast.makeText(context, context.getResources().getString(R.string.message_command_succeed), Toast.LENGTH_SHORT).show();
				new GetMenuSettingsValues().execute();
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.message_command_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Same reply check as AsyncSendCommand, but it shows its own success message, then refetches
	 * the settings.
	 */
	private class CommandTvSystem extends AsyncTask<URL, Integer, String> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(URL... params) {
			return params[0] == null ? null : CameraCommand.sendRequest(params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			Context context = getActivity();
			if (context == null) return;
			if (result != null) {
				result = result.replaceAll("0\\nOK\\n", "");
			}
			boolean isSuccess = result != null && result.isEmpty();
			if (isSuccess) {
				Toast.makeText(context, context.getResources().getString(R.string.TvSystem_success), Toast.LENGTH_SHORT).show();
				new GetMenuSettingsValues().execute();
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.message_command_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
