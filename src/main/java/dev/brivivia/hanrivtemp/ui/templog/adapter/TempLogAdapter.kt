/*
 * Binds a list of TempData records into cards that show the date with a days-ago label and the
 * temperature, each with a share button. onBindViewHolder builds the label text once and uses it
 * both for display and as an argument of the Kakao share template. Sharing goes through KakaoTalk
 * when the device supports it. Otherwise it opens the web sharer in a custom tab, and failures on
 * either path are reported with a toast.
 */
package dev.brivivia.hanrivtemp.ui.templog.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.kakao.sdk.common.util.KakaoCustomTabsClient
import com.kakao.sdk.link.LinkClient
import com.kakao.sdk.link.WebSharerClient

import dev.brivivia.hanrivtemp.R
import dev.brivivia.hanrivtemp.parser.TempData
import dev.brivivia.hanrivtemp.utils.formatDate

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

class TempLogAdapter(val context: Context) : RecyclerView.Adapter<TempLogAdapter.ViewHolder>() {

    /**
     * Replaced from outside; assigning it does not refresh the list by itself, since nothing here
     * calls a notify method.
     */
    var mDataset: List<TempData> = emptyList()

    /**
     * Views are looked up once per inflated card and reused across later binds.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var date: TextView = v.findViewById(R.id.tv_date)
        var temp: TextView = v.findViewById(R.id.tv_content)
        var buttonShare: ImageButton = v.findViewById(R.id.buttonShare)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_temp_log, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = mDataset[position]
        // Whole calendar days from the item's date to today, across year ends and leap years.
        val itemDate = Instant.ofEpochMilli(item.updatedOn).atZone(ZoneId.systemDefault()).toLocalDate()
        val differenceDays = ChronoUnit.DAYS.between(itemDate, LocalDate.now()).toInt()

        // A count of zero gives the today label; any other count is shown followed by the days-ago
        // suffix, so 3 gives "3일 전".
        val time = item.updatedOn.formatDate("yyyy-MM-dd") + " (" + (if (differenceDays == 0) "오늘" else "${differenceDays}일 전") + ")"

        holder.date.text = time
        holder.temp.text = "${item.temp}°C"

        // The listener is replaced on every bind and captures this position's time and temp, so a
        // recycled card shares its current values.
        holder.buttonShare.setOnClickListener {
            val templateArgs = HashMap<String, String>()
            templateArgs["time"] = time
            templateArgs["temp"] = "${item.temp}°C"

            // 카카오링크 실행
            if (LinkClient.instance.isKakaoLinkAvailable(context)) {
                // The callback receives either an error, shown in a toast, or a result whose
                // intent is then started.
                LinkClient.instance.customTemplate(context, TEMPLATE_ID, templateArgs) { linkResult, error ->
                    if (error != null) {
                        error.printStackTrace()
                        Toast.makeText(context, "카카오링크 생성에 실패했습니다.: $error", Toast.LENGTH_SHORT).show()
                    }
                    else if (linkResult != null) {
                        context.startActivity(linkResult.intent)
                    }
                }
            }
            // 웹 공유하기
            else {
                val sharerUrl = WebSharerClient.instance.customTemplateUri(TEMPLATE_ID, templateArgs)

                // The UnsupportedOperationException is caught so that the click shows a toast
                // instead of crashing.
                try {
                    KakaoCustomTabsClient.openWithDefault(context, sharerUrl)
                } catch(e: UnsupportedOperationException) {
                    Toast.makeText(context, "Chrome 브라우저가 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    companion object {
        /**
         * Used by both share paths, so the app and web sharers fill the same template with the
         * same arguments.
         */
        private const val TEMPLATE_ID = 29631L
    }
}
