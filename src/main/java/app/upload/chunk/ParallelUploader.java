/*
 * Uploads one file as fixed-size blocks in parallel on a pooled executor, resuming from block
 * records stored by an earlier run when the store holds any for the file's key. upload() loads or
 * creates those records and hands each unfinished block to submitBlock, whose worker runs the
 * block's stage chain and persists the block state. awaitUploadResult then polls until every block
 * has been counted, and checkUploadResult issues the make-file step once the store reports all
 * blocks successful. Workers share the volatile canceled flag, the completedCount counter and the
 * failures stack with the calling thread, so these are reset before any block is submitted.
 */
package app.upload.chunk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.error.FileExistsException;
import com.renvozo.puff.error.FileSizeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import lib.mobile.puff.PuffInitializer;
import puff.upload.TraceNote;
import app.puff.upload.history.UploadHistoryStore;
import app.puff.upload.log.Logger2;
import app.puff.upload.record.UploadRecord;
import app.upload.service.CallTracker;
import app.puff.upload.service.TaskDispatcher;
import app.puff.upload.service.ThreadPoolManager;
import app.upload.service.UploadStatistics;
import upload.form.Uploader;
import app.upload.sdk.uploader.form.client.FormClient;

public class ParallelUploader extends Uploader {
    /** 由于是并发执行,该线程数固定
     */
    public final int threadCount;

    /**
     * Written by worker threads and by the caller; volatile so a cancel recorded by one block is
     * seen by the stage loops of the others.
     */
    public volatile boolean canceled;

    /**
     * 上次没有传完的分片信息
     */
    public List<UploadRecord> history;

    /**
     * 上次分片大小
     */
    public long remainingSize = 0;
    /**
     * Blocks finished so far: already-done records from history plus each submitted task, counted
     * once in its finally; awaitUploadResult waits for it to equal session.getAttempt().
     */
    public final AtomicInteger completedCount = new AtomicInteger(0);
    /**
     * Error responses pushed by workers; checkUploadResult returns only the most recently pushed
     * one.
     */
    public final Stack<Puff.PuffResponse> failures = new Stack<>();

    public FormClient client;
    /**
     * Holds the server settings, not the PuffConfig; upload's parameter of the same name shadows
     * it, so upload reads the block size through this.config.
     */
    public Puff.PuffServer config;

    public ParallelUploader(Puff.PuffServer settings, FormClient client, PuffConfig config) {
        this.client = client;
        this.config = settings;
        int uploadThreads = settings.getConcurrentCount();
        // Forced to one thread when !config.parallelEnabled is true or the requested count is below 1.
        if(!config.parallelEnabled || uploadThreads<1){
            uploadThreads = 1;
        }
        Logger2.info("uploadThreads = "+uploadThreads);
        this.threadCount = uploadThreads;
    }

    @Override
    public FormClient getClient() {
        return client;
    }

    @Override
    public Puff.PuffResponse upload(Puff.PuffServer config,
                         @Nullable PuffConfig puffConfig,
                         final PuffBean bean,
                         final UploadStatistics statistics,
                         Puff.PuffToken token, FormClient.CancelSignal signal,
                         FormClient.ProgressListener listener,
                         final Puff.PuffListener puffListener) throws Exception {
        //获取线程池
        ExecutorService executorService = ThreadPoolManager.getInstance().obtainService(threadCount);
        // The pool obtained above is returned in the outer finally with the same threadCount,
        // whether upload returns or throws.
        try {
            Logger2.debug("Config:ThreadNumber=" + config.getConcurrentCount());
            Logger2.debug("Config:blockSize=" + config.getMaxChunkSize());
            Logger2.debug("Config:ChunkSize=" + config.getChunkSize());
            Logger2.debug("Config:ConnectTimeOut=" + config.getConnectTimeoutMillis());
            Logger2.debug("Config:ReadWriteTimeOut=" + config.getWriteTimeoutMillis());

            Context context = PuffInitializer.getContext();
            bean.resetProgress();
            if (statistics != null) {
                statistics.addTrace(new TraceNote("ParallelUploader.startUpload()"));
            }
            Logger2.debug(">>>> Multiple Upload Mode ! <<<< ");
            if (statistics != null) {
                statistics.uploadMode = 2;
                statistics.threadCount = config.getConcurrentCount();
                // The statistics file key is filled in later on the dispatcher, and only if it is
                // still empty when that runnable runs.
                TaskDispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(statistics.fileKey)) {
                            statistics.fileKey = CallTracker.buildKey(bean.getFilePath());
                        }
                    }
                });
            }
            UploadSession session = new UploadSession(bean, statistics, token, this, signal, listener, puffConfig);
            session.setResumed(true);
            // This key names the stored block records for the file; it is used to load, count,
            // finish and remove them.
            String fileKey = session.computeKey();
            Puff.PuffResponse response = null;
            try {
                // Clears the counter and failures left by an earlier call before any block task
                // can increment or push to them.
                reset();
                // get break_point from db
                history = UploadHistoryStore.loadHistory(context, config, fileKey, bean);
                Logger2.trace("history records " + history.size());
                Exception clearException = null;
                if (!history.isEmpty()) {
                    String filePath = bean.getFilePath();
                    //find file cache blocks
                    boolean needClearAll = false;
                    // Any record with endOffset 0 discards the whole history so the file is split
                    // anew; otherwise the file must still exist with nonzero length, and the first
                    // failing check stops the loop with an exception thrown after any clearing.
                    for (UploadRecord record : history) {
                        if (record.endOffset == 0L) {
                            needClearAll = true;
                            break;
                        } else {
                            if (TextUtils.isEmpty(filePath)) {
                                clearException = new FileNotFoundException("FileNotFoundException ! path is empty string !");
                                break;
                            }
                            File tmp = new File(filePath);
                            if (!tmp.exists()) {
                                clearException = new FileNotFoundException("FileNotFoundException ! path is " + filePath);
                                break;
                            } else if (tmp.length() == 0) {
                                clearException = new FileSizeException("FileSizeException ! path is " + filePath);
                                break;
                            }
                        }
                    }
                    // throw exception and clear data
                    if (needClearAll) {
                        history.clear();
                        //need clear all
                        UploadHistoryStore.removeHistory(context, fileKey);
                    }
                    if (clearException != null) {
                        Logger2.error("will throw exception:", clearException);
                        // The thrown exception is caught below and becomes an error response with
                        // code -999 carrying the stack trace.
                        throw clearException;
                    }
                }
                Logger2.notice("Need upload blocks size = " + history.size());
                if (!history.isEmpty()) {
                    for (UploadRecord record : history) {
                        session.setBlockOffset(record.blockIndex, record.startOffset);
                        session.setServerAcceptedOffset(record.blockIndex, record.endOffset);
                        // Records with state 1 finished in an earlier run and only count toward
                        // completion; the rest are resubmitted with their stored offsets.
                        if (record.state != 1) {
                            MakeBlockStep step = new MakeBlockStep(client, record.endOffset, record.blockIndex,
                                            record.startOffset);
                            submitBlock(executorService, session, step, record);
                            Logger2.info("尚未上传  块index = "+record.blockIndex);
                        } else {
                            Logger2.info("已经上传  块index = "+record.blockIndex);
                            completedCount.addAndGet(1);
                        }
                    }
                    // With more than one record, remainingSize takes the last record's endOffset;
                    // a single record sets it to 0.
                    if(history.size()>1){
                        remainingSize = history.get(history.size() - 1).endOffset;
                    }else{
                        remainingSize = 0;
                    }
                    // One block per stored record; completedCount must reach this number before
                    // waiting ends.
                    session.setAttempt(history.size());
                } else {
                    // create block tasks
                    long uploadFileSize = session.getFileSize();
                    if (uploadFileSize <= 0) {
                        throw new FileSizeException("FileSizeException ! The upload file size is " + uploadFileSize);
                    }
                    // The block count rounds up and remainingSize gets the last block's size:
                    // 10485760 bytes in 4194304-byte blocks give 3 blocks, the last one 2097152
                    // bytes; 8388608 bytes give 2 full blocks.
                    int blockCount;
                    long blockSize = this.config.getMaxChunkSize();
                    if (blockSize <= 0) {
                        // 默认 4MB
                        blockSize = 4194304L;
                    }
                    // compute block total
                    if (uploadFileSize % blockSize == 0) {
                        // 块大小适合整除
                        blockCount = (int) (uploadFileSize / blockSize);
                        remainingSize = blockSize;
                    } else {
                        //计算最后一块的大小
                        blockCount = (int) (uploadFileSize / blockSize) + 1;
                        remainingSize = uploadFileSize % blockSize;
                    }
                    Logger2.info("Create New Task , blockCount:" + blockCount + ",remainsSize:" + remainingSize + ",fileSize:" + uploadFileSize);
                    session.setAttempt(blockCount);

                    createBlockTasks(executorService, session);
                }
                //waiting block upload over
                response = checkUploadResult(session,puffListener);
            } catch (Throwable e) {
                String errorStack = Log.getStackTraceString(e);
                Puff.PuffError err = new Puff.PuffError("upload", errorStack, -999);
                response = new Puff.PuffResponse(err);
                Logger2.error("parallel upload error.", e);
            }finally{
                if (this.history != null) {
                    this.history.clear();
                }
                if (canceled) {
                    if (statistics != null) {
                        statistics.markCanceled();
                    }
                    Puff.PuffError err = new Puff.PuffError("userCancel", "User Canceled", -2);
                    response = new Puff.PuffResponse(err);
                } else {
                    UploadHistoryStore.removeHistory(context, fileKey);
                    session.deleteCache();
                }
                canceled = false;
                // 关闭文件句柄
                session.closeFile();
            }
            // Status 614 is raised as FileExistsException instead of being returned; the stored
            // records were already removed above.
            if(response != null && response.statusCode == 614){
                // throw file exists exception
                throw new FileExistsException();
            }
            return response;
        } finally {
            //回收线程池
            releaseService(executorService, threadCount);
        }
    }

    /**
     * Success is judged by the store's count of successful blocks for the session key, not by
     * in-memory responses. When it equals the block count, MakeFileStep is run until it returns no
     * next stage, its last response is returned and the history is finished. Otherwise the latest
     * failure is returned, or, if there is none, the cancel response or null from
     * awaitUploadResult.
     */
    @Nullable
    public final Puff.PuffResponse checkUploadResult(UploadSession session, Puff.PuffListener puffListener) {
        Puff.PuffResponse response = awaitUploadResult(session);

        // check upload result
        int successCount = UploadHistoryStore.countSuccess(PuffInitializer.getContext(), session.computeKey());
        int contextTotalBlocks = session.getAttempt();
        Logger2.info("checkUploadResult successCount="+successCount+",contextTotalBlocks="+contextTotalBlocks);
        // make file
        if (successCount == contextTotalBlocks) {
            Logger2.notice("Call MakeFile Command .");
            MakeFileStep makeFileStage = new MakeFileStep(client);
            // runStage is called directly, so the cancel check in execute is not applied to this
            // step.
            Pair<Puff.PuffResponse, UploadStage> pair = makeFileStage.runStage(session);
            UploadStage current = pair.second;
            while (current != null) {
                pair = makeFileStage.runStage(session);
                current = pair.second;
            }
            response = pair.first;
            UploadHistoryStore.finishHistory(PuffInitializer.getContext(), session.computeKey());
        } else {
            // 返回一个错误码
            if (!failures.isEmpty()) {
                response = failures.pop();
            }
        }
        return response;
    }

    /**
     * 重置参数
     */
    public final synchronized void reset() {
        completedCount.set(0);
        failures.clear();
    }

    /**
     * create task list && save block blockInfo into Db
     *
     * @param executorService 线程池
     */
    public final void createBlockTasks(ExecutorService executorService, UploadSession session) {
        // The task count is the attempt count set by upload, and the last task's size is
        // remainingSize, so both must be set before this runs.
        int taskCount = session.getAttempt();
        long blockSize = config.getMaxChunkSize();
        if (blockSize <= 0) {
            // 默认 4MB
            blockSize = 4194304L;
        }
        for (int i = 0; i < taskCount; i++) {
            // compute task size
            long taskSize = i == taskCount - 1 ? remainingSize : blockSize;
            // Start offsets are i times blockSize computed in long; with 3 tasks of 4194304 bytes,
            // task 2 starts at 8388608 and covers remainingSize bytes.
            PutChunkStep step = new MakeBlockStep(client, taskSize, i, i * blockSize);
            // add blockInfo into db
            UploadRecord record = new UploadRecord();
            record.filePath = session.getBean().getFilePath();
            record.blockIndex = i;
            record.startOffset = step.startOffset;
            record.endOffset = step.endOffset;
            record.cacheKey = session.computeKey();
            record.createdAt = UploadRecord.now();
            // Each record is stored before its task is submitted, so the store holds a record for
            // every block that is submitted.
            UploadHistoryStore.insertBlock(PuffInitializer.getContext(), record);
            session.setBlockOffset(record.blockIndex, record.startOffset);
            session.setServerAcceptedOffset(record.blockIndex, record.endOffset);
            // update upload task list
            history.add(record);
            //submit task
            submitBlock(executorService, session, step, record);
        }
    }

    /**
     * 回收线程池
     *
     * @param executorService
     */
    public final void releaseService(ExecutorService executorService, int threadNumber) {
        // A failure to return the pool is printed and swallowed, so it never replaces upload's
        // result or exception.
        try {
            ThreadPoolManager.getInstance().returnService(executorService, threadNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * submit execute
     *
     * @param service  线程池
     * @param stage    分片任务
     * @param record   保存到数据库中的对象
     */
    public final void submitBlock(ExecutorService service, final UploadSession session, final UploadStage stage, final UploadRecord record) {
        // Each block runs as one pool task; on every path its finally increments completedCount
        // once, which is what lets awaitUploadResult finish.
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (canceled) {
                        Logger2.trace("canceled by user");
                        return;
                    }
                    // A cancel signal seen before the block starts sets canceled, so blocks that
                    // have not started yet return at once.
                    if (session.getCancelSignal().isCancelled()) {
                        canceled = true;
                        return;
                    }
                    Pair<Puff.PuffResponse, UploadStage> result = null;
                    UploadStage current = stage;
                    // Each stage returns the next one; the chain ends when a stage returns none,
                    // when canceled is set, or when the session is cancelled, for example by
                    // handleResponse after giving up on retries.
                    while (current != null && !canceled) {
                        if (!session.isCancelled()) {
                            result = current.execute(session);
                        } else {
                            Logger2.info("execute stage break on upload error");
                            break;
                        }
                        //刷新分片状态
                        current = result.second;
                    }
                    //判断当前分片是否上线成功 , 更新分片状态
                    if (result != null && result.first != null
                            && result.first.isSuccessful()) {
                        // A successful response marks the block done (state 1) only when its
                        // written bytes reach the server-accepted offset, which was set from the
                        // record's endOffset; otherwise state 0 is stored and the block is resent
                        // on a later resume.
                        long blockHadWrittenBytes = session.getUploadedBytes(record.blockIndex);
                        long blockSize = session.getServerAcceptedOffset(record.blockIndex);
                        if (blockHadWrittenBytes >= blockSize) {
                            record.state = 1;
                        }else{
                            record.state = 0;
                        }
                        //更新当前分片的上传状态
                        UploadHistoryStore.updateBlock(PuffInitializer.getContext(), record);
                        Logger2.info("ParallelUploader update block state :" + record.state + ",blockIndex:" + record.blockIndex
                                + ",blockHadWrittenBytes:" + blockHadWrittenBytes +",blockSize:"+blockSize);
                    } else {
                        //上传失败
                        if (result != null && result.first != null) {
                            // Only failures that carry a response are pushed; a chain that ends
                            // without one leaves no entry.
                            failures.push(result.first);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions, including the UploadException that execute throws on cancel,
                    // become a -4001 error response on failures.
                    Puff.PuffError err = new Puff.PuffError("upload", "execute submitTask failed, " + CallTracker.escape(e.toString()), -4001);
                    Puff.PuffResponse response = new Puff.PuffResponse(err);
                    failures.push(response);
                    Logger2.trace(e.toString());
                } finally {
                    // canceled is copied from the cancel signal after each block, so a signal
                    // raised mid-upload stops the blocks that start afterwards.
                    canceled = session.getCancelSignal().isCancelled();
                    synchronized (completedCount) {
                        completedCount.addAndGet(1);
                    }
                }
            }
        });
    }

    @Nullable
    public final Puff.PuffResponse awaitUploadResult(UploadSession session) {
        // Polls every 300 ms; an interrupt is printed and waiting continues until the count
        // matches.
        while (completedCount.get() != session.getAttempt()) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Puff.PuffResponse response = null;
        // Returns a cancel response only when canceled is set, otherwise null, leaving
        // checkUploadResult to supply the response.
        if (canceled) {
            Puff.PuffError err = new Puff.PuffError("userCancel",
                    "Upload canceled", -2);
            response = new Puff.PuffResponse(err);
        }
        return response;
    }
}
