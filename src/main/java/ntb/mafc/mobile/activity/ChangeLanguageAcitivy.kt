/*
 * Shows the stored language as the checked radio button. On save it writes the picked language,
 * swaps in a new LocaleManager and closes with RESULT_OK. The back button closes without writing
 * anything, leaving the default RESULT_CANCELED.
 */
package ntb.mafc.mobile.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView

import ntb.mafc.mobile.R
import ntb.mafc.mobile.manager.LocaleManager
import ntb.mafc.mobile.manager.MainApplication

/**
 * Picks Vietnamese or English, stores the choice and renews MainApplication.locale.
 */
class ChangeLanguageAcitivy : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_change_language)

        val preferences = getSharedPreferences(LocaleManager.PREFS, Context.MODE_PRIVATE)
        // A missing key reads as VIETNAMESE, so only an exact ENGLISH value checks the English
        // button.
        val isEnglish = preferences.getString(LocaleManager.KEY, LocaleManager.VIETNAMESE) == LocaleManager.ENGLISH
        findViewById<TextView>(R.id.txtTitle).text = MainApplication.locale.changelanguage
        findViewById<RadioButton>(R.id.rdEnglish).isChecked = isEnglish
        findViewById<RadioButton>(R.id.rdVietnamese).isChecked = !isEnglish

        val btnSaveLanguage = findViewById<Button>(R.id.btnSaveLanguage)
        btnSaveLanguage.text = MainApplication.locale.save
        btnSaveLanguage.setOnClickListener {
            val language = if (findViewById<RadioButton>(R.id.rdEnglish).isChecked) LocaleManager.ENGLISH else LocaleManager.VIETNAMESE
            preferences.edit().putString(LocaleManager.KEY, language).apply()
            // apply() updates the in-memory preferences at once, so the new LocaleManager is built
            // after the choice is already visible to readers of the same file.
            MainApplication.locale = LocaleManager()
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }
    }
}
