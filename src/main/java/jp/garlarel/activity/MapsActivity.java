/*
 * Shows one rent listing as a pin on a Google Map. onCreate reads the Rent passed as the
 * serializable extra "RENT" and sets up the title, the back handlers, the contact bar footer and a
 * header button that opens the location in an external maps app. onResume logs the screen and,
 * while no map is held, requests one asynchronously; onMapReady stores it and places the pin.
 * Rents without a certain position also get a notice that a nearby area is shown.
 */
package jp.garlarel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import jp.garlarel.api.PageType;
import jp.garlarel.dialog.AlertDialogFragment;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.view.RentContactBar;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * Null until onMapReady delivers the map; initMapIfNeeded uses it as the already-initialised
	 * check.
	 */
	private GoogleMap googleMap;
	private Rent rent;
	private LatLng location;

	private void initMapIfNeeded() {
		// Once the map has arrived, later resumes neither request it again nor repeat the notice.
		if (googleMap == null) {
			// Get GoogleMap instance.
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);

			// Show alert if rent has enclosing latlng instead of actual one.
			if (!rent.isCertainLatLng()) {
				showApproximateLocationNotice();
			}
		}
	}

	private void showApproximateLocationNotice() {
		AlertDialogFragment.Builder dialog = new AlertDialogFragment.Builder();
		dialog.setMessage("お部屋の正確な位置情報が取得できなかったため、付近の情報を表示します。");
		dialog.setPositiveButton("OK", null);
		dialog.show(getSupportFragmentManager());
	}

	private void openInGoogleMaps() {
		try {
			// For example, latitude 35.68 and longitude 139.76 give the query "35.68,139.76".
			String latLng = location.latitude + "," + location.longitude;

			Uri gmmIntentUri = Uri.parse("https://www.google.com/maps/search/?api=1&query="+latLng);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW,gmmIntentUri);
			// Intentの妥当性チェック
			if (mapIntent.resolveActivity(getPackageManager()) != null) {
				AnalyticsTracker.getInstance().logEvent("link_map", "on_GoogleMap", "");
				startActivity(mapIntent);
			} else {
				Toast.makeText(getApplicationContext(), "Google Mapが開けませんでした", Toast.LENGTH_SHORT)
						.show();
			}

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Google Mapが開けませんでした", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void addRentMarker() {
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pin);
		MarkerOptions options = new MarkerOptions();
		options.icon(bitmap);
		options.position(location);
		googleMap.addMarker(options);
		// Centres the camera on the rent at zoom 14, with no animation.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14));
		googleMap.setIndoorEnabled(false);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		addRentMarker();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_maps);

		// Get rent from extras.
		rent = (Rent) getIntent().getSerializableExtra("RENT");
		// The rent must be present in the extras; location is derived once here and used by both
		// the pin and the external maps link.
		location = rent.getLatLng();

		// Set rent title to top text area.
		TextView topTextArea = findViewById(R.id.top_text_area);
		topTextArea.setText(rent.getTitle_by_gr());
		topTextArea.setEllipsize(TextUtils.TruncateAt.END);
		topTextArea.setSingleLine(true);

		// Set click listener to back button.
		ImageView backArrow = findViewById(R.id.toolbar_back);
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		topTextArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Bind rent to contact bar.
		View footer = findViewById(R.id.footer);
		RentContactBar rentContactBar = new RentContactBar(this, PageType.MAP, footer);
		rentContactBar.bind(rent);

		TextView button = findViewById(R.id.header_btn);
		button.setText("地図アプリ");
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openInGoogleMaps();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		AnalyticsTracker tracker = AnalyticsTracker.getInstance();

		// The rent id is appended to the screen path so each listing's map is logged separately.
		tracker.logScreenOpen(this, "/detail/map/?rend_id="+rent.getRent_id());

		initMapIfNeeded();
	}

}
