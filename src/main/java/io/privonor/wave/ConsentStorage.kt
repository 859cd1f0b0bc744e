/*
 * Stores consent state in the app's default SharedPreferences file. Vendor consents are kept as
 * one comma-joined id:flag string, the TCF model as JSON, and single values under ConsentKey keys.
 * Every read and write goes through the lazily opened preferences, and a change listener passes
 * ConsentKey keys on to the registered listeners.
 */
package io.privonor.wave

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

public class ConsentStorage(public val context: Context) {

  private val listeners by lazy(ListenerRegistry.INSTANCE)
  private val consentDefaults by lazy(ConsentDefaults.INSTANCE)

  /**
   * This is the file name Android uses for an app's default preferences, so these values share
   * that file with other app settings.
   */
  public val prefsName: String = "${context.packageName}_preferences"

  @get:JvmName("lazyPreferences")
  private val preferences: SharedPreferences by lazy {
    context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
  }

  private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { s, p ->
    dispatchPreferenceChange(this, s, p)
  }

  /**
   * Parses "12:true,7:false," into {12=true, 7=false}. Empty pieces are skipped, a repeated id
   * keeps its last flag, and only "true" in any letter case reads as true. If the key is missing,
   * the result is an empty map.
   */
  public fun loadVendorConsents(): Map<Int, Boolean> {
    val consentsRaw =
      getPreferences().getString(
        "io.privonor_ADDITIONAL_VENDORS_CONSENTS",
        null,
      ) ?: return emptyMap()
    return consentsRaw.split(",")
      .filter { it.isNotEmpty() }
      .map { it.split(":") }
      .map { it[0].toInt() to it[1].toBoolean() }
      .toMap()
  }

  /**
   * Writes the format that loadVendorConsents reads. It uses each consent's vendorId rather than
   * the map key and drops excluded vendors. A null map stores null, which removes the key; an
   * empty map stores an empty string, which reads back as an empty map.
   */
  public fun saveVendorConsents(consents: Map<String, VendorConsent>?) {
    getPreferences().edit().apply {
      putString(
        "io.privonor_ADDITIONAL_VENDORS_CONSENTS",
        consents?.filterNot {
          it.value.isExcluded
        }?.map { "${it.value.vendorId}:${it.value.consent}" }?.joinToString(","),
      )
    }.apply()
  }

  /**
   * Expects JSON whose "tcf" string holds one char per byte in ISO-8859-1, decoded by
   * TcfData.ADAPTER. A missing "tcf" makes getString throw.
   */
  public fun readTcfData(): TcfModel? {
    val raw = getPreferences().getString("io.privonor_TCF_MODEL", null) ?: return null
    val json = JSONObject(raw)
    val model =
      TcfData.ADAPTER.decode(json.getString("tcf").toByteArray(Charsets.ISO_8859_1))
    // Prefer the parsed config object, fall back to the raw config string
    val config = with(TcfConfig) {
      // optString returns an empty string rather than null for a missing key, so parseRawConfig
      // runs whenever the tcfConfig branch yields null.
      json.optJSONObject("tcfConfig")?.parsing() ?: json.optString("rawConfig")?.let { parseRawConfig(it) }
    }

    return TcfModel(model, config, null)
  }

  public fun getTcString(): String? =
    getPreferences().getString(ConsentKey.TCString.preferenceKey, null)

  public val sharedPreferences: SharedPreferences get() = preferences

  /** The choices on the other partners, by vendor id, as ad requests carry them. */
  public fun getPurposeConsents(): Map<Int, Boolean> = loadVendorConsents()

  /**
   * Returns the same map as loadVendorConsents, and each call parses the stored string again.
   */
  public fun getConsentMap(): Map<Int, Boolean> = loadVendorConsents()

  public fun getPreferences(): SharedPreferences {
    return preferences
  }

  /**
   * Only String, Int and Boolean values are written, each with its own edit and apply; any other
   * type is ignored.
   */
  public fun <T> putConsentValue(key: ConsentKey, value: T) {
    when (value) {
      is String -> getPreferences().edit().apply {
        putString(key.preferenceKey, value)
      }.apply()

      is Int -> getPreferences().edit().apply {
        putInt(key.preferenceKey, value)
      }.apply()

      is Boolean -> getPreferences().edit().apply {
        putBoolean(key.preferenceKey, value)
      }.apply()
    }
  }

  private fun dispatchPreferenceChange(
    storage: ConsentStorage,
    sharedPreferences: SharedPreferences?,
    key: String?,
  ) {
    val changedKey = key!!
    // Other keys in the shared file are not forwarded to listeners.
    if (ConsentKey.values().any { it.preferenceKey == changedKey }) {
      storage.listeners.forEach { listener ->
        listener.key(changedKey)
      }
    }
  }
}
