/*
 * Stand-in for the phone, whose network Robolectric's shadows play: Wi-Fi "SolvilixLab" with an address
 * on this machine's loopback (127.0.0.1, netmask 255.255.255.0, so the subnet is 127.0.0 and its
 * broadcast 127.0.0.255), or mobile data. Set it before MainActivity starts: the app reads it then.
 * Its shared Downloads (MediaStore.Downloads) keep what apps save there as files in [downloads].
 */
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.net.wifi.WifiManager
import java.io.File
import java.net.InetAddress
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo

object Device {
    const val SSID = "SolvilixLab"
    const val IP = "127.0.0.1"
    const val RSSI = -55

    fun onWifi() {
        transport(NetworkCapabilities.TRANSPORT_WIFI)
        val wifi = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).apply {
            setInetAddress(InetAddress.getByName(IP))
            setSSID(SSID)
            setRssi(RSSI)
            setNetworkId(1)
        }
        wifi.isWifiEnabled = true
        shadowOf(wifi).setConnectionInfo(info)
        // DhcpInfo holds addresses with their first byte lowest.
        val address = InetAddress.getByName(IP).address.reversed().fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xff) }
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { ipAddress = address; netmask = 0x00ffffff })
    }

    fun onMobileData() {
        transport(NetworkCapabilities.TRANSPORT_CELLULAR)
        val wifi = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.isWifiEnabled = false
    }

    val downloads: File get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    private fun transport(type: Int) {
        // Both setups pass here, so each test's new Application gets the Downloads too.
        Robolectric.setupContentProvider(Downloads::class.java, MediaStore.AUTHORITY)
        val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(type)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }
}

/** MediaStore's provider for the Downloads alone: insert names a file, openFile opens it. */
class Downloads : ContentProvider() {
    private val names = mutableListOf<String>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        names += values!!.getAsString(MediaStore.Downloads.DISPLAY_NAME)
        return ContentUris.withAppendedId(uri, names.size.toLong())
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File(Device.downloads.apply { mkdirs() }, names[ContentUris.parseId(uri).toInt() - 1])
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    /**
     * Queries give null, getType gives no MIME type, and updates and deletes change nothing here,
     * unlike MediaStore, whose provider answers queries with a cursor and updates and deletes its
     * rows.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) = null
    override fun getType(uri: Uri) = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}
