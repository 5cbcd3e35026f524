package pl.velmerel.codegen.internal

import java.io.File
import java.nio.file.Files
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Comparator
import java.util.EnumSet

import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml

import pl.velmerel.log
import pl.velmerel.codegen.CodeGenerationTask
import pl.velmerel.codegen.NEW_LINE
import pl.velmerel.codegen.java.JavaGenerator

internal class MainGenerator(private val cfg: CodegenConfig) {

    private val indexFile = cfg.indexFile ?: File(cfg.baseDir, "generatedFiles.yaml")
    private var fileIndex: MutableMap<String, CodeFile> = mutableMapOf()
    private var prevGenerationDate: String? = null
    private val dateTimeFormatter = DateTimeFormatter.ofPattern(cfg.dateTimeFormat)
    private var generationDate = LocalDateTime.now().format(dateTimeFormatter)
    private var dirFiles: MutableMap<File, Set<String>> = mutableMapOf()
    private var mngGitRepo: Boolean? = null

    fun runAll() {
        loadIndex(FileStatus.ABANDONED)
        cfg.modules.forEach {
            it.registerCodes()
            if (it is JavaGenerator) it.runInterceptors()
        }
        cfg.modules.forEach { it.generate() }
        cfg.modules.forEach {
            it.getCodesToGenerate().forEach { t -> updateIndex(t) }
        }
        removeFiles("Delete abandoned files") { it.status == FileStatus.ABANDONED }
        writeFiles()
        saveIndex()
    }

    fun cleanup(total: Boolean) {
        mngGitRepo = false
        loadIndex(FileStatus.UNCHANGED)
        val removedFiles = removeFiles("Delete generated files [${if (total) "include" else "skip"} manually modified codes]") {
            it.status.let { s ->
                (total && s != FileStatus.DETACHED) ||
                        s == FileStatus.UNCHANGED ||
                        s == FileStatus.CREATED
            }
        }
        fileIndex.entries.retainAll { !removedFiles.contains(it.value) }
        // walk in reverse order so nested directories are visited before their parents
        Files.walk(cfg.baseDir.toPath()).use { paths ->
            paths.sorted(Comparator.reverseOrder())
                .map { it.toFile() }
                .filter { it.isDirectory && it.list().isEmpty() }
                .forEach { it.delete() }
        }
        saveIndex()
    }

    private fun saveIndex() {
        val dumperOptions = DumperOptions()
        dumperOptions.defaultFlowStyle = DumperOptions.FlowStyle.BLOCK
        dumperOptions.lineBreak = DumperOptions.LineBreak.entries.firstOrNull { NEW_LINE == it.string }
            ?: DumperOptions.LineBreak.getPlatformLineBreak()
        val out = mutableMapOf<String, Any?>()
        if (cfg.addLastGenerationTag) out["lastGeneration"] = generationDate
        out["files"] = fileIndex.values.filter { it.status != FileStatus.ABANDONED }
            .sortedBy { it.path }
            .map {
                val item = mutableMapOf<String, Any?>("path" to it.path)
                if (it.status == FileStatus.DETACHED || cfg.storeAnyKindOfStatusesInIndexFile)
                    item["status"] = it.status.name
                if (it.status != FileStatus.DETACHED)
                    item["md5"] = it.task?.md5 ?: it.md5
                if (cfg.addLastUpdateTag)
                    item["lastUpdate"] = if (it.status in setOf(FileStatus.CREATED, FileStatus.UPDATED)) generationDate else it.lastUpdate ?: "unknown"
                item
            }
        overwrite(indexFile, Yaml(dumperOptions).dump(out))
    }

    private fun loadIndex(defaultStatus: FileStatus) {
        if (indexFile.exists()) {
            val savedIndex = Yaml().loadAs(indexFile.readText(), IndexData::class.java)
            prevGenerationDate = savedIndex.lastGeneration
            savedIndex.files.forEach {
                val fileState = getFileState(it.path)
                val md5 = if (cfg.forceMode) fileState.md5 else it.md5
                val status = if (fileState.isDetached) FileStatus.DETACHED else if (fileState.md5 != md5) FileStatus.MALFORMED else defaultStatus
                fileIndex[it.path] = CodeFile(it.path, fileState, status, it.lastUpdate, md5 = md5)
            }
        } else
            log.warn("Index file (${indexFile.path}) does not exists")
    }

    private fun getFileState(path: String): FileState {
        val file = toFile(path)
        val isJavaOrGroovy = file.name.endsWith(".java") || file.name.endsWith(".groovy")
        val hashBuilder = HashBuilder(!cfg.overrideWhenDiffsInWhitespacesOnly)
        val fileState = FileState().also {
            it.exists = isExists(file)
            it.shouldBeAnnotated = isJavaOrGroovy
        }
        if (fileState.exists) {
            file.forEachLine {
                if (isJavaOrGroovy && !fileState.annotatedByGenerated) {
                    val line = it.trim()
                    fileState.annotatedByGenerated = line.startsWith("@Generated") ||
                            line.startsWith("@javax.annotation.processing.Generated") ||
                            line.startsWith("@javax.annotation.Generated")
                }
                hashBuilder.addLine(it)
            }
        }
        fileState.md5 = hashBuilder.hash
        return fileState
    }

    private fun updateIndex(task: CodeGenerationTask<*>) {
        task.md5 = HashBuilder.build(task.content, !cfg.overrideWhenDiffsInWhitespacesOnly)
        val fileMetadata = fileIndex[task.destFilePath]
        if (fileMetadata == null) {
            addToIndex(task)
        } else {
            checkFileStatus(fileMetadata)
            fileMetadata.task = task
            fileMetadata.status =
                if (fileMetadata.state.isDetached) FileStatus.DETACHED
                else if (fileMetadata.state.md5 == task.md5) FileStatus.UNCHANGED
                else FileStatus.UPDATED
            log(task.destFilePath, fileMetadata.status)
        }
    }

    private fun addToIndex(task: CodeGenerationTask<*>) {
        val fs = getFileState(task.destFilePath)
        if (fs.exists) {
            if (fs.isDetached) {
                if (indexFile.exists())
                    log.info("${task.destFilePath} already exists, and does not have Generated annotaion")
                addToIndex(task, FileStatus.DETACHED)
            } else if (fs.md5 == task.md5) {
                if (indexFile.exists())
                    log.info("${task.destFilePath} already exists, and has the same content like generated one")
                addToIndex(task, FileStatus.UNCHANGED)
            } else {
                log.warn("${task.destFilePath} already exists, and has other content than generated one.")
                addToIndex(task, FileStatus.UPDATED)
            }
        } else {
            addToIndex(task, FileStatus.CREATED)
        }
    }

    private fun addToIndex(task: CodeGenerationTask<*>, status: FileStatus) {
        log(task.destFilePath, status)
        fileIndex[task.destFilePath] = CodeFile(task.destFilePath, FileState(), status, task = task)
    }

    private fun checkFileStatus(fileMetadata: CodeFile) {
        if (!fileMetadata.state.exists) {
            if (!cfg.forceMode) throw RuntimeException("The file ${fileMetadata.path} has been manually deleted. Set forceMode to proceed.")
            log.warn("${fileMetadata.path} was manually removed and will be restored.")
        }
        if (fileMetadata.status == FileStatus.MALFORMED) {
            if (!cfg.forceMode) throw RuntimeException("The file ${fileMetadata.path} has been manually modified. Set forceMode to proceed.")
            log.warn("${fileMetadata.path} has been manually modified and will be overwritten.")
        }
    }

    private fun writeFiles() {
        val statuses = EnumSet.of(FileStatus.CREATED, FileStatus.UPDATED)
        fileIndex.values.forEach {
            if (it.status in statuses) {
                val task = requireNotNull(it.task)
                overwrite(toFile(task.destFilePath), task.content)
            }
        }
    }

    private fun removeFiles(label: String, filter: (CodeFile) -> Boolean): Collection<CodeFile> {
        val result = fileIndex.values.filter(filter)
        if (result.isNotEmpty()) {
            log.debug(label)
        }
        result.forEach {
            log(it.path, it.status)
            val file = toFile(it.path)
            if (file.exists()) {
                if (!file.delete()) throw RuntimeException("Can't remove file $it")
                removeInGit(file)
            }
        }
        return result
    }

    private fun removeInGit(file: File) {
        if (mngGitRepo == null)
            mngGitRepo = runCommand("git status", file.parentFile) == 0
        if (mngGitRepo == true)
            runCommand("git rm ${file.name}", file.parentFile)
    }

    private fun runCommand(command: String, workingDir: File): Int {
        val pb = ProcessBuilder(command.split("\\s".toRegex())).directory(workingDir)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD)
        var process: Process? = null
        return try {
            process = pb.start()
            process.waitFor()
        } catch (e: Exception) {
            log.warn("Fail executing command: $command", e)
            process?.destroyForcibly()
            -1
        }
    }

    private fun toFile(path: String): File {
        return File(cfg.baseDir, path)
    }

    // the exact name is looked up in the cached listing of the parent directory
    private fun isExists(file: File): Boolean {
        return file.exists() && dirFiles.computeIfAbsent(file.parentFile) { dirFileNames(it) }.contains(file.name)
    }

    private fun overwrite(file: File, content: String) {
        file.delete()
        if (file.parentFile == null)
            throw IllegalStateException("'${file.path}' has not parent directory")
        try {
            file.parentFile.mkdirs()
            file.createNewFile()
            file.writeText(content, cfg.charset)
        } catch (e: Exception) {
            throw IllegalStateException("Can't write to file " + file.absolutePath)
        }
    }

    private fun log(path: Any, status: Any) {
        log.debug("{} ... {}", path, status)
    }

}
