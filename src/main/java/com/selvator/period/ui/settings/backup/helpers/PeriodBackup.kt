/*
 * Backs up the app's settings and its menstruation, info and note records as one JSON entry inside
 * a zip stream, and restores them from such a stream. On write, a PeriodTree is filled from
 * UserSettings and the DAO lists with ids set to null, then serialized with Joda date serializers,
 * leaving out null fields. On restore, the zip is scanned for that entry, and its bytes are parsed
 * into a PeriodTree that overwrites the settings and tables before the activity restarts. Restore
 * stops early, with a toast and a failure event, when the entry is missing or the version is above
 * 1.
 */
package com.selvator.period.ui.settings.backup.helpers

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.selvator.period.R
import com.selvator.period.db.PeriodDatabase
import com.selvator.period.db.model.BaseModel
import com.selvator.period.services.UserSettings
import com.selvator.period.services.analytics.Analytics
import com.selvator.period.services.analytics.AnalyticsEvent
import com.selvator.period.utils.ActivityHelper
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

/**
 * The context must be a FragmentActivity for restore to finish, since it is cast for the restart.
 */
class PeriodBackup(private val context: Context) {
    private val settings = UserSettings.instance
    private val menstruationDao = PeriodDatabase.instance.menstruationDao
    private val infoDao = PeriodDatabase.instance.infoDao
    private val noteDao = PeriodDatabase.instance.noteDao
    private val analytics = Analytics.instance

    companion object {
        /**
         * Name of the zip entry holding the JSON; it is the only entry written, and the only one
         * readBackup keeps.
         */
        private var FILE_NAME = "period.json"
    }

    fun write(outputStream: OutputStream) {
        val stream = ZipOutputStream(outputStream)

        writeZipEntries(stream)

        // Closing the ZipOutputStream finishes the archive and also closes the given outputStream.
        stream.close()
    }

    fun restore(inputStream: InputStream) {
        analytics.logEvent("transfer_data_receive", AnalyticsEvent.START)

        val backup = readBackup(inputStream)

        // dbData is null when the stream held no entry named FILE_NAME.
        if (backup.dbData == null) {
            Toast.makeText(
                    context,
                    context.getString(R.string.transfer_data_corrupted_file),
                    Toast.LENGTH_LONG
            ).show()

            analytics.logEvent(
                    "transfer_data_receive",
                    AnalyticsEvent.FAILURE,
                    "corrupted_file"
            )

            return
        }

        val tree = parseTree(backup.dbData)

        // Only version 1 is understood, so a newer backup is refused before anything is
        // overwritten.
        if (tree.version > 1) {
            Toast.makeText(
                    context,
                    context.getString(R.string.transfer_data_update_app),
                    Toast.LENGTH_LONG
            ).show()

            analytics.logEvent(
                    "transfer_data_receive",
                    AnalyticsEvent.FAILURE,
                    "update_app"
            )

            return
        }

        applyTree(tree)

        analytics.logEvent("transfer_data_receive", AnalyticsEvent.COMPLETE)
        Toast.makeText(
                context,
                context.getString(R.string.app_done),
                Toast.LENGTH_LONG
        ).show()
        // Restarting makes screens reload the replaced settings and records.
        ActivityHelper.restart(context as FragmentActivity)
    }


    private fun readBackup(stream: InputStream): BackupModel {
        val zipInputStream = ZipInputStream(stream)
        var data: ByteArray? = null

        var entry = zipInputStream.nextEntry
        // readBytes reads to the end of the current entry; if several entries share the name, the
        // last one's bytes are kept.
        while (entry != null) {
            when (entry.name) {
                FILE_NAME -> data = zipInputStream.readBytes()
            }

            entry = zipInputStream.nextEntry
        }

        stream.close()
        return BackupModel(data)
    }

    private fun writeZipEntries(stream: ZipOutputStream) {
        val tree = PeriodTree()
        tree.cycleLength = settings.cycleLength
        tree.menstruationLength = settings.menstruationLength
        tree.automaticCalculation = settings.isAutomaticCalculation
        tree.automaticCalculationLength = settings.automaticCalculationLength
        tree.automaticIgnoreIrregular = settings.isAutomaticIgnoreIrregular

        // clearIds changes the objects returned by findAll; with NON_NULL inclusion the null ids
        // are then left out of the JSON.
        tree.menstruations = clearIds(menstruationDao.findAll())
        tree.infos = clearIds(infoDao.findAll())
        tree.notes = clearIds(noteDao.findAll())

        val jsonFactory = JsonFactory()
        // With AUTO_CLOSE_TARGET off, writeValue leaves the zip stream open, so closeEntry and the
        // later close still work.
        jsonFactory.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false)
        val objectMapper = ObjectMapper(jsonFactory)
        val module = SimpleModule()
        module.addSerializer(LocalDate::class.java, DateFormats.LocalDateSerializer())
        module.addSerializer(LocalDateTime::class.java, DateFormats.LocalDateTimeSerializer())
        objectMapper.registerModule(module)
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)

        stream.putNextEntry(ZipEntry(FILE_NAME))
        objectMapper.writeValue(stream, tree)
        stream.closeEntry()
    }

    /**
     * Sets every element's id to null in place and returns the same list.
     */
    private fun <T : BaseModel> clearIds(list: List<T>): List<T> {
        list.forEach { it.id = null }

        return list
    }

    /**
     * Settings are replaced first, then each table is emptied and refilled from the tree, in the
     * order menstruations, infos, notes.
     */
    private fun applyTree(tree: PeriodTree)
    {
        settings.cycleLength = tree.cycleLength
        settings.menstruationLength = tree.menstruationLength
        settings.isAutomaticCalculation = tree.automaticCalculation
        settings.automaticCalculationLength = tree.automaticCalculationLength
        settings.isAutomaticIgnoreIrregular = tree.automaticIgnoreIrregular

        menstruationDao.deleteAll()
        tree.menstruations.forEach { menstruationDao.save(it) }

        infoDao.deleteAll()
        tree.infos.forEach { infoDao.save(it) }

        noteDao.deleteAll()
        tree.notes.forEach { noteDao.save(it) }
    }

    private fun parseTree(data: ByteArray): PeriodTree {
        val jsonFactory = JsonFactory()
        jsonFactory.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false)
        val objectMapper = ObjectMapper(jsonFactory)
        val module = SimpleModule()
        module.addDeserializer(LocalDate::class.java, DateFormats.LocalDateDeserializer())
        module.addDeserializer(LocalDateTime::class.java, DateFormats.LocalDateTimeDeserializer())
        objectMapper.registerModule(module)

        // The type reference tells Jackson to build a PeriodTree; fields absent from the JSON keep
        // that class's defaults.
        return objectMapper.readValue(data, PeriodTreeTypeReference())
    }

    /**
     * Raw bytes of the JSON entry, or null when the archive had none.
     */
    private data class BackupModel (
            val dbData: ByteArray?
    )
}
