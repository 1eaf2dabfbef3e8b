/*
 * Shows a dialog where the user types a coordinate in one of several projections, converts it to a
 * WGS84 LatLng and passes it to the host through OnFindCoordinate.onFindDone together with a tag
 * code. The supported projections are WGS84 latitude/longitude (decimal or
 * degrees-minutes-seconds), WGS84 UTM, VN2000 and NB2000. The factory methods put the starting
 * projection (as JSON), tag code, title and optional initial LatLng into the arguments bundle,
 * which every later step reads back. onCreateView wires the views, selects the starting projection
 * and prefills the fields. The spinner and radio listeners decide which inputs are visible, and OK
 * runs onCalculator to parse, convert, range-check and report. The host listener is captured in
 * onAttach and cleared in onDetach.
 */
package com.velbedex.libs.FormWizard.Fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.velbedex.libs.FormWizard.Projection.Transformers.CoordinateConversion;
import com.velbedex.libs.FormWizard.Projection.Transformers.GeoTransformer;
import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.Global;
import com.velbedex.libs.FormWizard.Utility.LatLng.LatLngConvert;
import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;
import java.util.List;

public class FindCoordinate extends DialogFragment {

	Spinner spnProjection;
	/**
	 * In decimal WGS84 mode txtX and txtY hold latitude and longitude, and for VN2000 and NB2000
	 * they hold X and Y. In UTM mode their trimmed texts are joined with one space and parsed as a
	 * single UTM string.
	 */
	EditText txtX;
	EditText txtY;
	/**
	 * The six degree/minute/second fields are read only when WGS84 lat/lng is selected with the
	 * DMS radio checked.
	 */
	EditText txtLatD;
	EditText txtLatM;
	EditText txtLatS;
	EditText txtLngD;
	EditText txtLngM;
	EditText txtLngS;
	LinearLayout layoutLat;
	LinearLayout layoutLng;
	RadioGroup radGroupFormat;
	RadioButton radDMS;
	RadioButton radDEC;

	Button btnOK;

	TextView tvFormatExample;

	/**
	 * Set only when the attached context implements OnFindCoordinate, and reset to null in
	 * onDetach.
	 */
	private OnFindCoordinate onFindCoordinate;

	/**
	 * The starting projection decoded from the PROJECT_OBJECT argument, used to pick the initial
	 * spinner item.
	 */
	ObjectProjection objProjection;

	/**
	 * Keys of the arguments bundle, shared by the factories, onCreateView, onCalculator and
	 * onInitCoordinate.
	 */
	public static String PROJECT_OBJECT = "PROJECT_OBJECT";
	public static String TAG_CODE = "TAG_CODE";
	public static String LABEL_TITLE = "LABEL_TITLE";
	public static String LATLNG_INIT = "LATLNG_INIT";

	/**
	 * Stores an empty tag code and an empty title; onCreateView treats the empty title as "keep
	 * the layout's own label". With no LATLNG_INIT stored, onInitCoordinate leaves the fields
	 * empty.
	 */
	public static FindCoordinate newInstance(ObjectProjection objProject) {
		FindCoordinate frag = new FindCoordinate();
		Bundle args = new Bundle(1);
		args.putString(PROJECT_OBJECT, objProject.toJSON().toString());
		args.putString(TAG_CODE, "");
		args.putString(LABEL_TITLE, "");
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The tag code is handed back unchanged in onFindDone, so a host that opens several of these
	 * dialogs can tell the results apart.
	 */
	public static FindCoordinate newInstance(ObjectProjection objProject, String tagCode) {
		FindCoordinate frag = new FindCoordinate();
		Bundle args = new Bundle(1);
		args.putString(PROJECT_OBJECT, objProject.toJSON().toString());
		args.putString(TAG_CODE, tagCode);
		args.putString(LABEL_TITLE, "");
		frag.setArguments(args);
		return frag;
	}

	public static FindCoordinate newInstance(ObjectProjection objProject, String tagCode, String labelTilte) {
		FindCoordinate frag = new FindCoordinate();
		Bundle args = new Bundle(1);
		args.putString(PROJECT_OBJECT, objProject.toJSON().toString());
		args.putString(TAG_CODE, tagCode);
		args.putString(LABEL_TITLE, labelTilte);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Also stores a starting point, which onInitCoordinate converts into whichever projection is
	 * selected to prefill the inputs.
	 */
	public static FindCoordinate newInstance(ObjectProjection objProject, String tagCode, String labelTilte, LatLng latLng) {
		FindCoordinate frag = new FindCoordinate();
		Bundle args = new Bundle(1);
		args.putString(PROJECT_OBJECT, objProject.toJSON().toString());
		args.putString(TAG_CODE, tagCode);
		args.putString(LABEL_TITLE, labelTilte);
		args.putParcelable(LATLNG_INIT, latLng);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_findcoordinate, container, false);

		// A window feature can only be requested before the dialog's content is set, which is why
		// this happens while the view is being created rather than later.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Tapping outside does not close the dialog, so a half-typed coordinate is not lost by
		// accident; the close icon and a successful OK dismiss it.
		getDialog().setCanceledOnTouchOutside(false);

		// Icon Title Alert
		ImageView imgTitle = (ImageView) view.findViewById(R.id.imgTitleClose);
		imgTitle.setImageDrawable(new IconDrawable(getActivity(), MaterialIcons.md_close).colorRes(R.color.white).sizeDp(50));
		imgTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		ImageView imgTitleIcon = (ImageView) view.findViewById(R.id.imgTitleIcon);
		imgTitleIcon.setImageDrawable(new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_map_marker).colorRes(R.color.white).sizeDp(50));

		// The title text is replaced only for a non-empty LABEL_TITLE; every factory stores this
		// key, so getString returns the stored value.
		if (this.getArguments().getString(LABEL_TITLE).length() != 0) {
			TextView txtTitleLabel = (TextView) view.findViewById(R.id.txtTitleLabel);
			txtTitleLabel.setText(this.getArguments().getString(LABEL_TITLE));
		}

		spnProjection = (Spinner) view.findViewById(R.id.spnProjectionFind);
		txtX = (EditText) view.findViewById(R.id.txtFindX);
		txtY = (EditText) view.findViewById(R.id.txtFindY);

		txtLatD = (EditText) view.findViewById(R.id.txtLatD);
		txtLatM = (EditText) view.findViewById(R.id.txtLatM);
		txtLatS = (EditText) view.findViewById(R.id.txtLatS);
		txtLngD = (EditText) view.findViewById(R.id.txtLngD);
		txtLngM = (EditText) view.findViewById(R.id.txtLngM);
		txtLngS = (EditText) view.findViewById(R.id.txtLngS);

		layoutLat = (LinearLayout)view.findViewById(R.id.layoutLat);
		layoutLng = (LinearLayout)view.findViewById(R.id.layoutLng);
		radGroupFormat = (RadioGroup)view.findViewById(R.id.radGroupFormat);
		radDMS = (RadioButton)view.findViewById(R.id.radDMS);
		radDEC = (RadioButton)view.findViewById(R.id.radDEC);

		btnOK = (Button) view.findViewById(R.id.btnOK);

		tvFormatExample = (TextView) view.findViewById(R.id.tvFormatExample);

		// The spinner shows every projection from getListProjections. ArrayAdapter labels each
		// item with its toString, which is also the text getSpinnerPosition matches against.
		ArrayList<ObjectProjection> listProjections = new ObjectProjection().getListProjections();
		CustomAdapter adapterProjections = new CustomAdapter(getActivity(), R.layout.item_spinner_center, listProjections);
		adapterProjections.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnProjection.setAdapter(adapterProjections);

		// Picks the visible inputs for the chosen projection. For WGS84 lat/lng the format radios
		// appear and either the DMS rows or txtX/txtY with latitude/longitude hints are shown. For
		// any other projection the radios and DMS rows are hidden and txtX/txtY get X/Y hints.
		spnProjection.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ObjectProjection objProject = (ObjectProjection)spnProjection.getSelectedItem();
				if(objProject.getF_type() == ObjectProjection.TYPE_WGS84LL)
				{
					radGroupFormat.setVisibility(View.VISIBLE);

					if(radDEC.isChecked() == true)
					{
						layoutLat.setVisibility(View.GONE);
						layoutLng.setVisibility(View.GONE);
						txtX.setVisibility(View.VISIBLE);
						txtX.setHint(getResources().getString(R.string.fnd_input_lat));
						txtY.setVisibility(View.VISIBLE);
						txtY.setHint(getResources().getString(R.string.fnd_input_lng));
					}
					else
					{
						layoutLat.setVisibility(View.VISIBLE);
						layoutLng.setVisibility(View.VISIBLE);
						txtX.setVisibility(View.GONE);
						txtY.setVisibility(View.GONE);
					}
				}
				else
				{
					radGroupFormat.setVisibility(View.GONE);
					layoutLat.setVisibility(View.GONE);
					layoutLng.setVisibility(View.GONE);

					txtX.setVisibility(View.VISIBLE);
					txtX.setHint(getResources().getString(R.string.fnd_input_x));
					txtY.setVisibility(View.VISIBLE);
					txtY.setHint(getResources().getString(R.string.fnd_input_y));
				}

				// UTM input needs letters in txtX, so it gets a capitalised text keyboard and the
				// format example; every other projection gets a signed decimal number keyboard.
				if(objProject.getF_type() == ObjectProjection.TYPE_WGS84UTM)
				{
					tvFormatExample.setVisibility(View.VISIBLE);
					txtX.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				}
				else
				{
					tvFormatExample.setVisibility(View.GONE);
					txtX.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
				}

				// When a starting LatLng was given, the fields are refilled with that point
				// expressed in the new projection. This replaces whatever the user had typed
				// before switching.
				onInitCoordinate(objProject);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Both radio listeners act only on the button becoming checked; the unchecked callback of
		// the other button is ignored because the checked one already set the layout.
		radDMS.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked == true)
				{
					layoutLat.setVisibility(View.VISIBLE);
					layoutLng.setVisibility(View.VISIBLE);
					txtX.setVisibility(View.GONE);
					txtY.setVisibility(View.GONE);
				}
			}
		});

		radDEC.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked == true)
				{
					layoutLat.setVisibility(View.GONE);
					layoutLng.setVisibility(View.GONE);
					txtX.setVisibility(View.VISIBLE);
					txtX.setHint(getResources().getString(R.string.fnd_input_lat));
					txtY.setVisibility(View.VISIBLE);
					txtY.setHint(getResources().getString(R.string.fnd_input_lng));
				}
			}
		});

		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onCalculator();
			}
		});

		// fromJSON's return value replaces the fresh instance; the spinner item is then chosen by
		// a case-insensitive match on the projection's name.
		objProjection = new ObjectProjection();
		objProjection = objProjection.fromJSON(this.getArguments().getString(PROJECT_OBJECT));
		spnProjection.setSelection(getSpinnerPosition(spnProjection, objProjection.getF_name()));

		// Fills the fields for the starting projection right away, without waiting for the spinner
		// callback.
		onInitCoordinate(objProjection);


		// Applies the app typeface to the whole view tree so icon glyphs render.
		Global.getFontManagerApp().markAsIconContainer(view, Global.getTypefaceApp(getActivity()));

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
        this.onAttachToContext(context);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			this.onAttachToContext(activity);
		}
	}

	/**
	 * A host that does not implement OnFindCoordinate is silently accepted; the cast failure is
	 * swallowed and the listener is not assigned.
	 */
	public void onAttachToContext(Context context) {
		try {
			this.onFindCoordinate = (OnFindCoordinate) context;
		} catch (final ClassCastException e) {
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the reference so the fragment does not keep the detached host alive.
		this.onFindCoordinate = null;
	}

	/**
	 * Resizes the dialog window to full width and content height, centred, on each resume.
	 */
	@Override
	public void onResume() {
		// Get existing layout params for the window
		ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
		// Fill the parent width, wrap the content height
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.CENTER);
		// The cast holds because a window's attributes are WindowManager.LayoutParams.
		window.setAttributes((WindowManager.LayoutParams) params);

		// Call super onResume after sizing
		super.onResume();
	}

	/**
	 * Reads the inputs for the selected projection, converts them to WGS84 degrees and checks
	 * latitude against [-90, 90] and longitude against [-180, 180], both inclusive. On the first
	 * failure it highlights the offending field, shows the error dialog and returns with the
	 * dialog still open. For example, a latitude of 91.5 turns txtX red and keeps the user on the
	 * form. Otherwise it reports the point through onFindDone.
	 */
	public void onCalculator()
	{
		// Clears highlights from an earlier attempt so only the fields that fail this time are
		// marked.
		txtX.setBackgroundResource(R.drawable.bg_view_normal);
		txtY.setBackgroundResource(R.drawable.bg_view_normal);

		txtLatD.setBackgroundResource(R.drawable.bg_view_normal);
		txtLatM.setBackgroundResource(R.drawable.bg_view_normal);
		txtLatS.setBackgroundResource(R.drawable.bg_view_normal);
		txtLngD.setBackgroundResource(R.drawable.bg_view_normal);
		txtLngM.setBackgroundResource(R.drawable.bg_view_normal);
		txtLngS.setBackgroundResource(R.drawable.bg_view_normal);

		// Built on every click but shown only on a failed parse, conversion or range check.
		final MaterialStyledDialog dialogError = new MaterialStyledDialog(getActivity())
				.setIcon(R.drawable.ic_geosurvey)
				.setHeaderColor(R.color.alert_danger).setCancelable(true)
				.withDialogAnimation(true, Duration.FAST)
				.withDivider(true).setTitle(getResources().getString(R.string.app_alert))
				.setDescription(getResources().getString(R.string.fnd_error_input))
				.setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();

					}

				}).build();

		// Empty or non-numeric text makes Double.valueOf throw NumberFormatException. That
		// exception, and any other thrown by the converters, lands in the catch below and shows
		// the same error dialog.
		try
		{
			ObjectProjection objProject = (ObjectProjection)spnProjection.getSelectedItem();
			if(objProject.getF_type() == ObjectProjection.TYPE_WGS84LL)
			{
				if(radDEC.isChecked() == true)
				{
					double dbLat = Double.valueOf(txtX.getText().toString());
					double dbLng = Double.valueOf(txtY.getText().toString());

					if(dbLat < -90 || dbLat > 90)
					{
						txtX.setBackgroundResource(R.drawable.bg_view_error);

						dialogError.show();
						return;
					}
					else if(dbLng < -180 || dbLng > 180)
					{
						txtY.setBackgroundResource(R.drawable.bg_view_error);

						dialogError.show();
						return;
					}
					else
					{
						onFindCoordinate.onFindDone(new LatLng(dbLat, dbLng), this.getArguments().getString(TAG_CODE));
					}
				}
				else if(radDMS.isChecked() == true)
				{
					double dLatD = Double.valueOf(txtLatD.getText().toString());
					double dLatM = Double.valueOf(txtLatM.getText().toString());
					double dLatS = Double.valueOf(txtLatS.getText().toString());
					double dLngD = Double.valueOf(txtLngD.getText().toString());
					double dLngM = Double.valueOf(txtLngM.getText().toString());
					double dLngS = Double.valueOf(txtLngS.getText().toString());

					// Each axis is converted from degrees, minutes and seconds to a decimal value
					// by LatLngConvert. The range check applies to that result, so an out-of-range
					// value highlights all three fields of that axis.
					LatLngConvert objLatDMS = new LatLngConvert(dLatD, dLatM, dLatS);
					LatLngConvert objLngDMS = new LatLngConvert(dLngD, dLngM, dLngS);

					double dbLat = objLatDMS.getDecimal();
					double dbLng = objLngDMS.getDecimal();

					if(dbLat < -90 || dbLat > 90)
					{
						txtLatD.setBackgroundResource(R.drawable.bg_view_error);
						txtLatM.setBackgroundResource(R.drawable.bg_view_error);
						txtLatS.setBackgroundResource(R.drawable.bg_view_error);

						dialogError.show();
						return;
					}
					else if(dbLng < -180 || dbLng > 180)
					{
						txtLngD.setBackgroundResource(R.drawable.bg_view_error);
						txtLngM.setBackgroundResource(R.drawable.bg_view_error);
						txtLngS.setBackgroundResource(R.drawable.bg_view_error);

						dialogError.show();
						return;
					}
					else
					{
						onFindCoordinate.onFindDone(new LatLng(dbLat, dbLng), this.getArguments().getString(TAG_CODE));
					}
				}
			}
			else if(objProject.getF_type() == ObjectProjection.TYPE_WGS84UTM)
			{
				String strUTM = txtX.getText().toString().trim()+ " " + txtY.getText().toString().trim();
				CoordinateConversion tf = new CoordinateConversion();
				// The returned array holds latitude at index 0 and longitude at index 1, and is
				// checked like the other projections.
				double[] arrCoord = tf.utm2LatLon(strUTM);

				double dbLat = arrCoord[0];
				double dbLng = arrCoord[1];

				if(dbLat < -90 || dbLat > 90)
				{
					txtX.setBackgroundResource(R.drawable.bg_view_error);

					dialogError.show();
					return;
				}
				else if(dbLng < -180 || dbLng > 180)
				{
					txtY.setBackgroundResource(R.drawable.bg_view_error);

					dialogError.show();
					return;
				}
				else
				{
					onFindCoordinate.onFindDone(new LatLng(dbLat, dbLng), this.getArguments().getString(TAG_CODE));
				}
			}
			else if(objProject.getF_type() == ObjectProjection.TYPE_VN2000)
			{
				double dbX = Double.valueOf(txtX.getText().toString());
				double dbY = Double.valueOf(txtY.getText().toString());

				GeoTransformer objTF = new GeoTransformer();
				// The conversion uses the selected projection's meridian and k values, so the same
				// X/Y gives different results under different spinner items.
				double[] arrLatLng = objTF.Trans_VN2000_UTM_To_WGS84_LL(dbX, dbY, objProject.getF_meridian(), objProject.getF_k());

				double dbLat = arrLatLng[0];
				double dbLng = arrLatLng[1];

				if(dbLat < -90 || dbLat > 90)
				{
					txtX.setBackgroundResource(R.drawable.bg_view_error);

					dialogError.show();
					return;
				}
				else if(dbLng < -180 || dbLng > 180)
				{
					txtY.setBackgroundResource(R.drawable.bg_view_error);

					dialogError.show();
					return;
				}
				else
				{
					onFindCoordinate.onFindDone(new LatLng(dbLat, dbLng), this.getArguments().getString(TAG_CODE));
				}
			}
			else if(objProject.getF_type() == ObjectProjection.TYPE_NB2000)
			{
				double dbX = Double.valueOf(txtX.getText().toString());
				double dbY = Double.valueOf(txtY.getText().toString());

				GeoTransformer objTF = new GeoTransformer();
				// Same flow as VN2000, but through the NB2000 transformer, again with the
				// projection's own meridian and k.
				double[] arrLatLng = objTF.Trans_VN2000_UTM_He_Noi_Bo_To_WGS84_LL(dbX, dbY, objProject.getF_meridian(), objProject.getF_k());

				double dbLat = arrLatLng[0];
				double dbLng = arrLatLng[1];

				if(dbLat < -90 || dbLat > 90)
				{
					txtX.setBackgroundResource(R.drawable.bg_view_error);

					dialogError.show();
					return;
				}
				else if(dbLng < -180 || dbLng > 180)
				{
					txtY.setBackgroundResource(R.drawable.bg_view_error);

					dialogError.show();
					return;
				}
				else
				{
					onFindCoordinate.onFindDone(new LatLng(dbLat, dbLng), this.getArguments().getString(TAG_CODE));
				}
			}
			else
			{
				// A projection type this method does not handle is reported as bad input.
				dialogError.show();
				return;
			}
		}
		catch(Exception ex)
		{
			dialogError.show();
			return;
		}

		// Reached after onFindDone has been called; every failure path returned earlier.
		this.getDialog().dismiss();
	}

	/**
	 * Compares each item's toString with value, ignoring case. The last match wins, and with no
	 * match it returns 0, so the first projection is selected. For example, "vn2000" matches an
	 * item shown as "VN2000".
	 */
	public int getSpinnerPosition(Spinner spinner, String value) {
		int index = 0;

		for (int i = 0; i < spinner.getCount(); i++){
		    if (spinner.getItemAtPosition(i).toString().toUpperCase().equals(value.toUpperCase())){
		        index = i;
		    }
		}
		return index;
	}

	/**
	 * Does nothing unless a LatLng was stored under LATLNG_INIT. For WGS84 lat/lng it fills both
	 * the DMS fields and the decimal fields, so flipping the format radio shows the same point
	 * without recalculating. Degrees and minutes are cut to whole numbers, seconds are rounded to
	 * 4 places and the decimal values to 7.
	 */
	public void onInitCoordinate(ObjectProjection objProject)
	{
		if(this.getArguments().getParcelable(LATLNG_INIT) != null && this.getArguments().getParcelable(LATLNG_INIT) instanceof LatLng)
		{
			LatLng latLngInit = this.getArguments().getParcelable(LATLNG_INIT);
			if(objProject.getF_type() == ObjectProjection.TYPE_WGS84LL)
			{
				LatLngConvert latConvert = new LatLngConvert(latLngInit.latitude);
				LatLngConvert lngConvert = new LatLngConvert(latLngInit.longitude);

				txtLatD.setText(String.valueOf((int)latConvert.getDegree()));
				txtLatM.setText(String.valueOf((int)latConvert.getMinute()));
				txtLatS.setText(String.valueOf(new MathUtils().onDround(latConvert.getSecond(), 4)));
				txtLngD.setText(String.valueOf((int)lngConvert.getDegree()));
				txtLngM.setText(String.valueOf((int)lngConvert.getMinute()));
				txtLngS.setText(String.valueOf(new MathUtils().onDround(lngConvert.getSecond(), 4)));

				txtX.setText(String.valueOf(new MathUtils().onDround(latLngInit.latitude, 7)));
				txtY.setText(String.valueOf(new MathUtils().onDround(latLngInit.longitude, 7)));
			}
			else if(objProject.getF_type() == ObjectProjection.TYPE_WGS84UTM)
			{
				// toWGS84UTM returns two strings that go straight into txtX and txtY, matching how
				// onCalculator joins them again.
				String[] arrUTM = objProject.toWGS84UTM(latLngInit.latitude, latLngInit.longitude);
				txtX.setText(arrUTM[0]);
				txtY.setText(arrUTM[1]);
			}
			else if(objProject.getF_type() == ObjectProjection.TYPE_VN2000)
			{
				GeoTransformer objTF = new GeoTransformer();
				double[] arrXY = objTF.Trans_WGS84_LL_To_VN2000_UTM(latLngInit.latitude, latLngInit.longitude, objProject.getF_meridian(), objProject.getF_k());

				// The projected X and Y are rounded to one decimal place; the NB2000 branch below
				// does the same.
				txtX.setText(String.valueOf(new MathUtils().onDround(arrXY[0], 1)));
				txtY.setText(String.valueOf(new MathUtils().onDround(arrXY[1], 1)));
			}
			else if(objProject.getF_type() == ObjectProjection.TYPE_NB2000)
			{
				GeoTransformer objTF = new GeoTransformer();
				double[] arrXY = objTF.Trans_WGS84_LL_To_VN2000_UTM_He_Noi_Bo(latLngInit.latitude, latLngInit.longitude, objProject.getF_meridian(), objProject.getF_k());

				txtX.setText(String.valueOf(new MathUtils().onDround(arrXY[0], 1)));
				txtY.setText(String.valueOf(new MathUtils().onDround(arrXY[1], 1)));
			}
		}

	}

	/**
	 * An ArrayAdapter that only changes the typeface of the views it builds, for both the closed
	 * spinner and its drop-down rows.
	 */
	public class CustomAdapter extends ArrayAdapter {

		private CustomAdapter(Context context, int textViewResourceId, List<ObjectProjection> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * The cast requires the item layout's root to be a TextView; the same applies to the
		 * drop-down layout below.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cast the generic View to TextView so you can do TextView specific stuff
			TextView internationalFontTextView = (TextView) super.getView(position, convertView, parent);
			internationalFontTextView.setTypeface(Global.getTypefaceApp(getActivity()));
			return internationalFontTextView; // Return the View that was set with the typeface
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView internationalFontTextView = (TextView) super.getDropDownView(position, convertView, parent);
			internationalFontTextView.setTypeface(Global.getTypefaceApp(getActivity()));

			return internationalFontTextView; // Return the View that was set with the
												// typeface (from context)
		}
	}

	// Container Activity must implement this interface
	public interface OnFindCoordinate {
		/**
		 * Called from onCalculator with the converted WGS84 point and the tag code stored by the
		 * factory, which is empty when none was given.
		 */
		public void onFindDone(LatLng latLng, String tagCode);
	}

}
