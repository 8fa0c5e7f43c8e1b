/*
 * Shows an advanced-settings screen with an Off/On segmented switch and one slider-plus-text row
 * for each entry read from the OptionInfo.plist asset. The slider and text of a row stay in step:
 * dragging rewrites the text and releasing sends the value, while finishing an edit clamps the
 * typed number, moves the slider and sends it. When the view is created, a background task fetches
 * the camera's menu settings and fills the switch and rows from a JSON object keyed S1, S2 and so
 * on. Rows are matched to their option by list index, so all row lists and the option list share
 * one order.
 */
package tw.com.pelnovan.IPCamViewer.Control;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannono.CarEye.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import moe.mipa.utils.ZSUtils;

import org.json.JSONObject;

import tw.com.pelnovan.IPCamViewer.CameraCommand;
import tw.com.pelnovan.IPCamViewer.MainActivity;

/**
 * Implementation of {@link Fragment} to support advanced options UI.
 * 
 */
public class AnvancedOptionsFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, RadioGroup.OnCheckedChangeListener
{
	/**
	 * Loaded lazily by optionInfoList(); read it through that method, never this field directly.
	 */
	private List<OptionInfo> optionInfoList;
	private SegmentedGroup acconlySegment;
	/**
	 * These four lists are parallel: index i in each holds the widgets of the row for option i.
	 */
	private List<EditText> textList = new ArrayList<EditText>();
	private List<Slider> sliderList = new ArrayList<Slider>();
	private List<TextView> nameList = new ArrayList<TextView>();
	private List<TextView> unitlabList = new ArrayList<TextView>();
	/**
	 * Counts the switch callbacks that are ignored; only the third and later ones send a command.
	 */
	private int checkedCount = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		((MainActivity)getActivity()).setActivityTitle(R.string.Advanced);
		View rootView = inflater.inflate(R.layout.advanced_options, container, false);
		
		findViews(rootView);
		initSegmented(acconlySegment, new String[]{"Off", "On"});
		acconlySegment.setOnCheckedChangeListener(this);
		
		// Each row's range and starting value come from its option: with min 0 and max 10 the
		// slider starts at (10+0)/2 = 5.
		for(int i=0; i<optionInfoList().size(); i++)
		{
			OptionInfo info = optionInfoList().get(i);
			EditText text = textList.get(i);
			Slider slider = sliderList.get(i);
			TextView name = nameList.get(i);
			TextView unitlab = unitlabList.get(i);
			
			slider.setMaximumValue(info.getMaxValue());
			slider.setMinimumValue(info.getMinValue());
			slider.setValue((info.getMaxValue()+info.getMinValue())/2);
			slider.setOnSeekBarChangeListener(this);
			
			// The hint shows the range in display units, e.g. min 0, max 10 and unit 10 give "0 -
			// 100".
			text.setHint(""+(int)(info.getMinValue()*info.getUnit())+" - "+(int)(info.getMaxValue()*info.getUnit()));
			text.setText(""+slider.getValue()*info.getUnit());
			text.setOnFocusChangeListener(this);
			text.setOnEditorActionListener(this);
			
			name.setText(getString(ZSUtils.getResourceId(info.getProperty(), "string", getActivity())));
			unitlab.setText(info.getUnitlab());
		}
		
		// Started after the listeners are attached, so filling in the fetched values goes through
		// the same callbacks.
		new GetMenuSettingsValues().execute();
		
		return rootView;
	}
	
	private void findViews(View rootView)
	{
		acconlySegment = rootView.findViewById(R.id.advanced_AcconlyMode_sgm);
		// A view made again (back from the back stack) replaces the old rows.
		textList.clear();
		sliderList.clear();
		nameList.clear();
		unitlabList.clear();
		
		for(int i=0; i<optionInfoList().size(); i++)
		{
			// Row i is looked up by the resource name "advanced"+i, so the layout needs one such
			// container for each option.
			int id = ZSUtils.getResourceId("advanced"+i, "id", getActivity());
			LinearLayout container = rootView.findViewById(id);
			
			textList.add(container.findViewById(R.id.advance_text));
			sliderList.add(container.findViewById(R.id.advance_slider));
			nameList.add(container.findViewById(R.id.advance_property_lab));
			unitlabList.add(container.findViewById(R.id.advance_unit_lab));
		}
	}
	
	@SuppressLint("InflateParams")
	private void initSegmented(SegmentedGroup segmented, String[] items)
    {
        // Buttons are only added to an empty group, so a group that already holds buttons keeps
        // them unchanged.
        if (segmented == null || items == null || segmented.getChildCount() != 0)
            return;

        for (int i = 0; i < items.length; i++) 
        { 
            RadioButton mItem = (RadioButton)getActivity().getLayoutInflater().inflate(R.layout.radio_button_item, null);
            mItem.setText(items[i]);
            // The id equals the item index, so checkedId 0 is "Off" and 1 is "On";
            // onCheckedChanged and check() rely on this.
            mItem.setId(i);
            segmented.addView(mItem);
        } 
        
        segmented.setTintColor(getResources().getColor(R.color.widget_color));
    }
	
	private List<OptionInfo> optionInfoList()
	{
		// The asset is parsed once per fragment instance and every later call reuses the cached
		// list.
		if(optionInfoList == null)
		{
			optionInfoList = new ArrayList<OptionInfo>();
			List<Object> infoList = ZSUtils.arrayWithAssets(getActivity(), "OptionInfo.plist");
			for(int i=0; i<infoList.size(); i++)
			{
				OptionInfo info = new OptionInfo((Map) infoList.get(i));
				optionInfoList.add(info);
			}
		}
		
		return optionInfoList;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		ZSUtils.ZSLog("SegmentedChanged : "+checkedId+" , checkedCount : "+checkedCount);
		// The first two callbacks, such as those from check() while the fetched settings are
		// applied, change nothing on the camera.
		if(checkedCount < 2)
			checkedCount++;
		else
		{
			String[] ACCONLY_VALUES = new String[]{"OFF", "ON"};
			// checkedId indexes the array directly, which works because initSegmented gives the
			// buttons ids 0 and 1.
			URL url = CameraCommand.commandURL(CameraCommand.PROPERTY_ACCONLY, ACCONLY_VALUES[checkedId]);
			if(url != null)
			{
				ZSUtils.ZSLog("url = "+url);
				new CameraCommand.SendRequest().execute(url);
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		if(!hasFocus)
		{
			EditText text = (EditText)v;
			// The edited field's position in textList gives the option and slider of the same row.
			int index = textList.indexOf(text);
			OptionInfo info = optionInfoList().get(index);
			Slider slider = sliderList.get(index);
			float typedValue;
			try
			{
				typedValue = Float.parseFloat(""+text.getText());
			}
			catch (NumberFormatException e)
			{
				// Empty or non-numeric input: keep the current slider value
				return;
			}
			// The typed number is turned back into slider units and clamped: with unit 10, typing
			// 55 gives 5.5, cut to 5, then held within min and max.
			int value = Math.min(Math.max((int)(typedValue/info.getUnit()), info.getMinValue()), info.getMaxValue());
			ZSUtils.ZSLog("TextChanged : index = "+index+", value = "+value);
			slider.setValue(value);
			
			sendCommand(textList.indexOf(text), value);
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		// Pressing the keyboard action commits the text the same way as losing focus; returning
		// false lets the default action still run.
		onFocusChange(v, false);
		return false;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		int index = sliderList.indexOf(seekBar);
		OptionInfo info = optionInfoList().get(index);
		EditText text = textList.get(index);
		// The text always mirrors the slider, shown in display units (slider value times unit).
		text.setText(""+((Slider)seekBar).getValue()*info.getUnit());
		ZSUtils.ZSLog("SliderChanged : "+text.getText()+", "+progress);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		// A value is sent only when the finger lifts, not on each progress step.
		sendCommand(sliderList.indexOf(seekBar), ((Slider)seekBar).getValue());
	}
	
	@SuppressLint("DefaultLocale")
	private void sendCommand(int index, int value)
	{
		OptionInfo info = optionInfoList().get(index);
		String parameter = info.getProperty();
		// The value is zero-padded to three digits, so 5 is sent as "005".
		String arguments = String.format("%03d", value);
		URL url = CameraCommand.commandURL(parameter, arguments);
		if(url != null)
		{
			Log.i("zs00", "url = "+url);
			new CameraCommand.SendRequest().execute(url);
		}
	}
	
	private class GetMenuSettingsValues extends AsyncTask<URL, Integer, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(URL... params) 
		{
			URL url = CameraCommand.commandGetMenuSettingsValuesUrl();
			// With no URL the result is null, and onPostExecute then just selects "Off".
			return (url != null) ? CameraCommand.sendRequest(url) : null;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			ZSUtils.ZSLoge("Requesting Result = "+result);
			// An empty or missing reply leaves the sliders at their midpoints and sets the switch
			// to "Off".
			if(result != null && !"".equals(result))
				echoUIWithJson(result);
			else
				acconlySegment.check(0);
		}
		
		private void echoUIWithJson(String result)
		{
			// The reply is read as name=value lines; only the line named for the AWB property is
			// parsed, and the loop stops after it.
			String[] contents = result.split("\n");
			for(String content : contents)
			{
				String[] properties = content.split("=");
				if(properties.length == 2 && properties[0].equalsIgnoreCase(CameraCommand.getCommandName(CameraCommand.PROPERTY_AWB)))
				{
					ZSUtils.ZSLog("Json : "+properties[1]);
					try 
					{
						JSONObject object = new JSONObject(properties[1]);
						
						// S1 drives the switch, clamped to the button range 0 to 1.
						int value = Math.min(Math.max(Integer.parseInt(object.getString("S1")), 0), acconlySegment.getChildCount()-1);
						acconlySegment.check(value);
						
						for(int i=0; i<optionInfoList().size(); i++)
						{
							OptionInfo info = optionInfoList().get(i);
							Slider slider = sliderList.get(i);
							EditText text = textList.get(i);
							
							// Row i reads key S(i+2), so the first row uses S2; a missing key or
							// bad number throws and leaves the rows after it unchanged.
							value = Integer.parseInt(object.getString("S"+(i+2)));
							value = Math.min(Math.max(value, info.getMinValue()), info.getMaxValue());
							slider.setValue(value);
							
							text.setText(""+value*info.getUnit());
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					
					break;
				}
			}
		}
		
		private void echoUI(String result)
		{
			String[] components = result.split("\n");
			for(String component : components)
			{
				String[] properties = component.split("=");
				if(properties.length == 2)
				{
					ZSUtils.ZSLog("properties : "+properties[0]+" = "+properties[1]);
					if(properties[0].equalsIgnoreCase(CameraCommand.CAMERA_SETTINGS+CameraCommand.PROPERTY_ACCONLY))
					{
						int value = Math.min(Math.max(Integer.parseInt(properties[1]), 0), acconlySegment.getChildCount()-1);
						acconlySegment.check(value);
					}
					else
					{
						for(int i=0; i<optionInfoList().size(); i++)
						{
							OptionInfo info = optionInfoList().get(i);
							String commandName = CameraCommand.CAMERA_SETTINGS+info.getProperty();
							
							if(properties[0].equalsIgnoreCase(commandName))
							{
								Slider slider = sliderList.get(i);
								EditText text = textList.get(i);
								
								int value = Integer.parseInt(properties[1]);
								value = Math.min(Math.max(value, info.getMinValue()), info.getMaxValue());
								slider.setValue(value);
								
								text.setText(""+value*info.getUnit());
							}
						}
					}
				}
			}
		}
	}
}
