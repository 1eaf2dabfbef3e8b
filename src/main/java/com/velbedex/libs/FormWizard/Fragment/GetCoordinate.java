/*
 * Shows a dialog that turns live location fixes into projected X and Y values and hands the chosen
 * values to the host activity. newInstance stores the projection as JSON in the arguments.
 * onCreateView rebuilds the projection, binds the text views and then registers the listener, so
 * both are ready before any fix arrives. The listener writes the shared fields x, y, z and s. The
 * OK handler reads those fields, passes them through OnCoordinate, stops updates and closes the
 * dialog. onDestroy removes the listener if it is still registered.
 */
package com.velbedex.libs.FormWizard.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.velbedex.libs.FormWizard.Projection.Transformers.GeoTransformer;
import com.velbedex.libs.FormWizard.R;
import com.velbedex.libs.FormWizard.Utility.Global;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.List;

public class GetCoordinate extends DialogFragment
{
	/**
	 * Argument key: newInstance writes the projection JSON under it and onCreateView reads it
	 * back.
	 */
	public static String PROJECT_OBJECT = "PROJECT_OBJECT";
	ObjectProjection objProjection;

	/**
	 * Set only when the attached context implements OnCoordinate, otherwise left null, and cleared
	 * in onDetach.
	 */
	private OnCoordinate onCoordinate;

	TextView txtX;
	TextView txtY;
	TextView txtZ;
	TextView txtS;

	/**
	 * @param item projection passed to the dialog as JSON
	 */
	public static GetCoordinate newInstance(ObjectProjection item)
	{
		GetCoordinate frag = new GetCoordinate();
		Bundle args = new Bundle(1);
		// The projection is stored as a JSON string so it fits in a Bundle, and onCreateView
		// rebuilds it with fromJSON.
		args.putString(PROJECT_OBJECT, item.toJSON().toString());
		frag.setArguments(args);
		return frag;
	}

	// Khởi tạo các biến
	long LOCATION_GPS_TIME = 1000;  // 1 giây
	/**
	 * Minimum time in milliseconds between network updates. Both providers pass a distance of 0,
	 * so updates are not filtered by distance.
	 */
	long LOCATION_NET_TIME = 5000;  // 5 giây
	LocationManager _locationManager = null;

	/**
	 * The latest fix. These stay 0 until the first update, and the OK handler treats an x or y of
	 * 0 as meaning there is no data yet.
	 */
	double x = 0;
	double y = 0;
	double z = 0;
	double s = 0;

	GeoTransformer geoTransformer = new GeoTransformer();
	LocationListener onLocationListener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			// Converts latitude and longitude using the meridian and scale factor from
			// objProjection. X is read from index 0 and Y from index 1.
			double[] arrXY = geoTransformer.Trans_WGS84_LL_To_VN2000_UTM(
					location.getLatitude(),
					location.getLongitude(),
					objProjection.getF_meridian(),
					objProjection.getF_k());

			// Gán tọa độ
			x = arrXY[0];
			y = arrXY[1];
			z = location.getAltitude();
			s = location.getAccuracy();

			// The int casts only shorten what is shown, toward zero (for example 12.9 shows as
			// 12). The fields keep full precision for the callback.
			txtX.setText("Tọa độ X: " + String.valueOf((int) x));
			txtY.setText("Tọa độ Y: " + String.valueOf((int) y));
			txtZ.setText("Độ cao: " + String.valueOf((int) z));
			txtS.setText("Sai số: " + String.valueOf((int) s));
		}

		public void onProviderDisabled(String provider) { }
		public void onProviderEnabled(String provider) { }
		public void onStatusChanged(String provider, int status, Bundle extras) { }
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_getcoordinate, container, false);

		// Ẩn titlebar
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// With outside touches ignored, the dialog closes only through the close icon, the OK
		// button or the back key.
		getDialog().setCanceledOnTouchOutside(false);

		ImageView imgClose = v.findViewById(R.id.imgTitleClose);
		imgClose.setImageDrawable(new IconDrawable(getActivity(), MaterialIcons.md_close).colorRes(R.color.white).sizeDp(50));
		imgClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getDialog().dismiss();
			}
		});

		// Icon tiêu đề
		ImageView imgIcon = v.findViewById(R.id.imgTitleIcon);
		imgIcon.setImageDrawable(new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_crosshairs_gps).colorRes(R.color.white).sizeDp(50));

		objProjection = new ObjectProjection();
		Bundle args = getArguments();
		// The result of fromJSON replaces the empty instance created on the line above.
		objProjection = objProjection.fromJSON(args.getString(PROJECT_OBJECT));


		txtX = v.findViewById(R.id.txtX);
		txtY = v.findViewById(R.id.txtY);
		txtZ = v.findViewById(R.id.txtZ);
		txtS = v.findViewById(R.id.txtS);

		// Bắt sự kiện GPS
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			// When neither permission is granted, no listener is registered and _locationManager
			// stays null, which onDestroy checks before removing updates.
			AppMsg.cancelAll();
			AppMsg.makeText(getActivity(), "Bạn chưa có quyền sử dụng GPS !", AppMsg.STYLE_DANGER_LONG).show();
			getDialog().dismiss();
		}
		else
		{
			// Khởi tạo LocationManager
			_locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

			// Only the GPS and network providers are registered, both with the same listener, so
			// whichever fix arrives last sets the fields.
			List<String> providersKey = _locationManager.getAllProviders();
			for (String provider : providersKey)
			{
				if (provider.equals(LocationManager.GPS_PROVIDER))
				{
					_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_GPS_TIME, 0, onLocationListener);
				}
				else if (provider.equals(LocationManager.NETWORK_PROVIDER))
				{
					_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_NET_TIME, 0, onLocationListener);
				}
			}

			// Bắt sự kiện nút OK
			v.findViewById(R.id.btnOK)
					.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							if (x != 0 && y != 0)
							{
								// Requires the host activity to implement OnCoordinate. The values
								// are delivered before updates are stopped.
								onCoordinate.onCoordinateSelected(x, y, z, s);

								// If permission has been revoked, the coordinates have already
								// been delivered but the dialog stays open and updates keep
								// running.
								if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
										ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
								{
									AppMsg.cancelAll();
									AppMsg.makeText(getActivity(), "Bạn chưa có quyền sử dụng GPS !", AppMsg.STYLE_DANGER_LONG).show();
									return;
								}

								// Dừng tín hiệu GPS
								_locationManager.removeUpdates(onLocationListener);
								// Setting this to null lets onDestroy skip a second removeUpdates.
								_locationManager = null;

								getDialog().dismiss();
							}
							else
							{
								AppMsg.cancelAll();
								AppMsg.makeText(getActivity(), "Chưa có dữ liệu GPS. Vui lòng chờ trong giây lát !", AppMsg.STYLE_DANGER_LONG).show();
							}
						}
					});
		}

		// iconify
		Global.getFontManagerApp().markAsIconContainer(v, Global.getTypefaceApp(getActivity()));

		return v;
	}

	@Override
	public void onResume()
	{
		// Applied on every resume so the dialog spans the full width and is centred.
		ViewGroup.LayoutParams param = getDialog().getWindow().getAttributes();
		param.width = ViewGroup.LayoutParams.MATCH_PARENT;
		param.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		Window window = getDialog().getWindow();
		window.setGravity(Gravity.CENTER);
		window.setAttributes((android.view.WindowManager.LayoutParams) param);

		super.onResume();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		onAttachToContext(context);
	}

	/**
	 * Deprecated in API 23
	 * We still must override this method for older versions since onAttach(Context context) wasn't called before API 23
	 * @deprecated
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// From API 23 onward, onAttach(Context) already calls onAttachToContext, so this check
		// stops it running twice.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
		{
			onAttachToContext(activity);
		}
	}

	public void onAttachToContext(Context context)
	{
		try
		{
			// If the context does not implement OnCoordinate, the ClassCastException is ignored
			// and onCoordinate stays null.
			onCoordinate = (OnCoordinate) context;
		}
		catch (ClassCastException e) { }
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		onCoordinate = null;
	}

	@Override
	public void onDestroy()
	{
		// Covers closing through the close icon or the back key, where the OK handler never
		// removed the listener.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			AppMsg.cancelAll();
			AppMsg.makeText(getActivity(), "Bạn chưa có quyền sử dụng GPS !", AppMsg.STYLE_DANGER_LONG).show();
		}
		else if (_locationManager != null)
		{
			// Dừng tín hiệu GPS
			_locationManager.removeUpdates(onLocationListener);
			_locationManager = null;
		}

		super.onDestroy();
	}

	/**
	 * Receives the projected X and Y, plus the altitude and accuracy taken directly from the
	 * Location.
	 */
	public interface OnCoordinate { void onCoordinateSelected(double x, double y, double z, double s); }

}
