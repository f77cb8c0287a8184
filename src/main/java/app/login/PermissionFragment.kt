/*
 * Explains and requests location permission, and once permission is granted records the user's
 * state and district from a reverse-geocoded location. The button asks LocationPermissionActivity
 * for permission, with this fragment as the listener. The grant comes back through onEvent, which
 * also runs from onStart when permission already exists. onEvent starts fused location updates,
 * sends two tracking events and opens the home screen. Each location result is turned into
 * AppConfig.state and AppConfig.city, and onStop removes the shared callback so updates stop with
 * the screen.
 */
package app.login

import android.Manifest
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import app.analytics.EngagementTracker
import app.catalogue.LocationPermissionActivity
import app.catalogue.LocationWebFragment
import app.databinding.BasePermissionBinding
import app.onboarding.LocationPermissionListener
import app.util.AppConfig
import app.util.AppLogger
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.fentavex.R
import java.io.IOException
import java.util.Locale

class PermissionFragment : LocationWebFragment(), View.OnClickListener, LocationPermissionListener {
    private var binding: BasePermissionBinding? = null
    private val TAG = AppLogger.tagFor(PermissionFragment::class.java)

    private var locationRequest: LocationRequest? = null
    // One callback for the fragment: a new request with it replaces the previous one, and onStop removes it.
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            saveLocationAddress(locationResult.lastLocation!!)
        }
    }

    /**
     * Updates start on the UI thread, so Looper.myLooper inside startLocationUpdates is the main
     * looper and callbacks arrive there. openHome runs whether or not that start succeeded.
     */
    override fun onEvent() {
        try {
            activity?.runOnUiThread {
                startLocationUpdates()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        EngagementTracker.trackAppsFlyerEvent(
            requireContext(),
            "p1_first_time_user_npl",
            AppConfig.mediaSource
        )
        EngagementTracker.trackAppsFlyerEvent(
            requireContext(),
            "yr_permission",
            AppConfig.mediaSource
        )
        openHome()
    }


    /**
     * Builds a high-accuracy request and passes it to the settings check, without using that
     * check's result. Updates are requested only when both fine and coarse permissions are
     * granted; otherwise nothing happens. Any exception is only printed.
     */
    fun startLocationUpdates() {
        try {
            locationRequest = LocationRequest()
            locationRequest?.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            locationRequest?.interval = (1 * 1000).toLong() // 1 second, in milliseconds
            locationRequest?.fastestInterval = 5000 // 5 seconds, in milliseconds
            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest!!)
            val mLocationSettingsRequest = builder.build()
            LocationServices.getSettingsClient(requireContext()).checkLocationSettings(
                mLocationSettingsRequest
            )
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val fusedLocationClient =
                    LocationServices.getFusedLocationProviderClient(requireContext())
                fusedLocationClient.requestLocationUpdates(locationRequest!!,
                    locationCallback,
                    Looper.myLooper()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each result overwrites AppConfig.state and AppConfig.city. Both are first reset to empty,
     * then filled only from address fields that contain a match for AppConfig.nameRegex. A
     * geocoder IOException, an empty address list or any other failure leaves both empty.
     */
    fun saveLocationAddress(location: Location) {
        try {
            val longitude: Double = location.getLongitude()
            val latitude: Double = location.getLatitude()
            /* Getting the Current Location in HumanReadable Address Format. */
            Locale.setDefault(Locale("en", "IN"))
            val geocoder = Geocoder(requireContext(), Locale.getDefault())
            var addresses: List<Address> = ArrayList()
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1)!!
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (addresses.size > 0) {
                addresses[0].getAddressLine(0)
                AppConfig.state = ""
                AppConfig.city = ""
                val state: String? = addresses[0].adminArea
                if (state != null && Regex(AppConfig.nameRegex).containsMatchIn(state)) {
                    AppConfig.state = addresses[0].adminArea
                }
                val district: String? = addresses[0].subAdminArea
                if (district != null && Regex(AppConfig.nameRegex).containsMatchIn(district)) {
                    AppConfig.city = addresses[0].subAdminArea
                }
            } else {
                AppConfig.state = ""
                AppConfig.city = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppConfig.state = ""
            AppConfig.city = ""
        }
    }

    override fun onClick(view: View?) {
        val activity = lifecycleActivity
        // Only the next button acts, and only when the host is LocationPermissionActivity; under
        // any other host the tap does nothing.
        if (view?.id == R.id.btnNext && activity is LocationPermissionActivity) {
            activity.requestLocationPermission(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_permission, container, false)
        binding?.button?.setOnClickListener(this)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // When hasLocationPermission returns true, the prompt is skipped entirely, so every start
        // goes straight through onEvent to the home screen.
        if (hasLocationPermission()) {
            onEvent()
        }
    }

    override fun onStop() {
        // onStart asks for updates again when the screen comes back.
        LocationServices.getFusedLocationProviderClient(requireContext()).removeLocationUpdates(locationCallback)
        super.onStop()
    }
}
