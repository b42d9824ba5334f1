/*
 * Runs one repository item's download as a suspend job. It gets the destination file and URL from
 * the repository and streams the file through DyApiService. Progress and the final result are
 * always reported by launching onto the main dispatcher in the supplied scope. When extraction is
 * requested, the download goes to a zip file in the external cache and is unpacked into the
 * destination. Any existing destination folder is set aside as a .bak backup and put back if
 * extraction fails.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context

import com.welrovan.smart.android.beta.dytheme.api.DyApiService

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements the suspend (CoroutineScope) -> Unit function type, so an instance can be passed
 * wherever such a block is expected; onDone gets a non-null file only on success.
 */
internal class DyRepositoryDownloadClosure<T>(
    private val repository: DyRepository<T>,
    private val context: Context,
    private val item: T,
    private val extractFile: Boolean,
    private val onProgress: (Int) -> Unit,
    private val onDone: (Boolean, File?) -> Unit,
) : suspend (CoroutineScope) -> Unit
{
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val destFile = repository.getDownloadFile(context, item)
        val outputFile = destFile

        // Archives are downloaded to the cache first and extracted into the destination afterwards
        val tempFile = if (extractFile) File(
            context.externalCacheDir,
            "${destFile.name}.zip"
        ) else destFile
        try {
            if (tempFile.exists() && tempFile.isFile) {
                tempFile.delete()
            }

        } catch (e: Exception) {
        }
        // A null URL is passed on as an empty string.
        val url = repository.getDownloadUrl(context, item)
        DyApiService.downloadFile(
            url ?: "",
            file = tempFile,
            downloadProgressFun = { current: Long, total: Long ->
                try {
                    // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
                    // 51200 / 2048 = 25; an unknown or zero total gives 0.
                    val percentage = if (total > 0) (current * 100 / total).toInt() else 0
                    DyRepository.logMessage("File downloaded=> $percentage %")
                    // Each progress tick launches its own main-thread coroutine.
                    coroutineScope.launch(Dispatchers.Main) {
                        onProgress(percentage)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    DyRepository.logMessage("File downloading error=> ${e.message}")
                    coroutineScope.launch(Dispatchers.Main) {
                        onDone(false, null)
                    }
                }
            },
            { isSuccess: Boolean ->
                if (isSuccess) {
                    if (extractFile) {
                        coroutineScope.launch(Dispatchers.IO) {
                            // For a destination such as themes/dark, the backup is
                            // themes/dark.bak.
                            val backupFile = File("${outputFile.path}.bak")
                            var hasBackup = false
                            if (outputFile.exists() && outputFile.isDirectory) {
                                backupFile.deleteRecursively()
                                // If the rename fails, the old folder is deleted instead, so
                                // extraction always writes into an empty destination, but there is
                                // then nothing to restore.
                                hasBackup = outputFile.renameTo(backupFile)
                                if (!hasBackup) outputFile.deleteRecursively()
                            }
                            // A null result is treated as a failed extraction.
                            val outputFolder = repository.extractZipFile(tempFile, outputFile)
                            if (outputFolder != null) {

                                if (hasBackup) backupFile.deleteRecursively()
                                DyRepository.logMessage("File extracted at ${outputFolder.absolutePath}")
                                if (tempFile.exists() && tempFile.isFile) {
                                    tempFile.delete()
                                }
                                repository.onDownloaded(context, item)
                                // This launch runs in the IO coroutine's own scope, so it is a
                                // child of that coroutine.
                                launch(Dispatchers.Main) {
                                    onDone(true, outputFile)
                                }
                            } else {
                                // Removes any partial output and moves the backup back into place.
                                if (hasBackup) {
                                    outputFile.deleteRecursively()
                                    backupFile.renameTo(outputFile)
                                }
                                launch(Dispatchers.Main) {
                                    onDone(false, null)
                                }

                            }
                        }
                    } else {
                        // Here tempFile is destFile, so the logged path is the final output;
                        // onDownloaded runs on the main dispatcher on this path but on IO in the
                        // extraction path.
                        DyRepository.logMessage("File downloaded at ${tempFile.absolutePath}")
                        coroutineScope.launch(Dispatchers.Main) {
                            repository.onDownloaded(context, item)
                            onDone(true, outputFile)
                        }
                    }

                } else {
                    coroutineScope.launch(Dispatchers.Main) {
                        onDone(false, null)
                    }
                }
            }
        )

    }

}
