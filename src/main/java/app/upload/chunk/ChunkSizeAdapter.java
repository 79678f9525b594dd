/*
 * Sizes the upload chunks for one file, adapting the size as measured speeds come in. nextChunk
 * hands out a size made of a base size plus seqIndex steps, tagged with the current reportCount
 * generation. recordResult later takes the measured time of each successful chunk, pairs the
 * reports, averages their speeds and compares each average with the last point in speedHistory.
 * From that it steps the size up, back to an earlier point, or back to the base. Each step up,
 * step back or reset bumps reportCount. The decisions run under lock, while nextChunk reads the
 * atomics without it.
 */
package app.upload.chunk;

import android.util.Pair;

import com.renvozo.puff.Puff;

import app.puff.upload.log.Logger2;
import app.upload.core.service.ProgressReporter;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 动态分片策略：
 * 初始分片大小WIFI下为768KB，其他网络为512KB，之后分片大小按步长增长，步长为256KB或128KB。
 * 每连续两次速度上报后计算一次平均速度，据此动态调整分片大小。
 * 判断速度是否下降：
 * 1.与上一次speed进行比较，如果下降比例达到容忍因子的40%，则回归初始值；达到20%，则回退到上一个增长点的分片大小。
 * 2.如果与上一次分片大小相同，计算速度的增长比例：达到容忍因子的40%时快速递增分片，达到10%时慢速递增分片。
 * 判断速度是否稳定，调整增长分片大小的步长。
 * 分片大小的计算方式：chunk size = initialChunkSize + i * step；
 */
public class ChunkSizeAdapter extends ChunkStrategy {

    /**
     * Total file length; nextChunk clips every chunk so it never runs past fileSize - offset.
     */
    public final long fileSize;
    /**
     * Base chunk size in KB, 768 on WIFI and 512 otherwise; decelerate can lower 768 to 512, and
     * nothing here raises it again.
     */
    public int chunkSizeKb;
    /**
     * KB added per seqIndex unit; handleInitialPhase switches it between 256 and 128 through
     * setStepKb.
     */
    public int stepKb = 256;
    /**
     * Time budget for one chunk; handleInitialPhase derives from it both the minimum speed and how
     * many steps of growth still fit.
     */
    public long targetTimeMs = 4000L;
    /**
     * avgCount and speedSum build a two-report average under lock; they are cleared when a pair
     * completes or when a newer generation reports.
     */
    public int avgCount = 0;
    public long speedSum = 0;
    /**
     * Highest generation seen in a report; a larger one restarts the average, so the two halves of
     * a pair never mix generations.
     */
    public int maxSeqIndex = 0;
    public final Object lock = new Object();
    /**
     * Generation counter: nextChunk tags each chunk with it, and recordResult drops reports tagged
     * lower because those chunks were sized before the last adjustment.
     */
    public AtomicInteger reportCount = new AtomicInteger();
    public boolean debugEnabled;
    /**
     * Steps above the base size; changed only by compare-and-set against the index of a reported
     * length, or reset to 0.
     */
    public AtomicInteger seqIndex = new AtomicInteger(0);
    /**
     * Pairs of (chunk length in bytes, speed in KB/s) recorded when the size grew. The first entry
     * is the initial point and the last is where decelerate falls back to. When the list is empty,
     * the next average re-enters the initial phase.
     */
    public LinkedList<Pair<Long, Long>> speedHistory = new LinkedList<>();


    public ChunkSizeAdapter(Puff.PuffServer server, long fileSize, String networkType) {
        this.fileSize = fileSize;
        if ("WIFI".equals(networkType)) {
            // WIFI: 768kb
            this.chunkSizeKb = 768;
        } else {
            // 其他网络: 512kb
            this.chunkSizeKb = 512;
        }
        debugEnabled = Logger2.isDebugEnabled();
    }

    @Override
    public Pair<Integer, Integer> nextChunk(long offset, int blockCapacity) {
        // The returned tag is this generation, and recordResult compares it as oldSeqIndex.
        int relativeSeqIndex = reportCount.get();
        // 块内剩余大小不足一个初始分片时，直接把块内剩余的全部作为本次分片，否则还是使用分片大小。
        int testStepBytes = maxChunkBytes();
        int optimalChunkSize = testStepBytes > blockCapacity ? blockCapacity : testStepBytes;
        int reminderSize = blockCapacity - optimalChunkSize;
        // A tail smaller than one base chunk is folded into this chunk. Example: with a 4096KB
        // block, a 768KB base and 256KB steps, seqIndex 11 gives 3584KB and leaves 512KB, so the
        // whole 4096KB is sent; seqIndex 10 leaves exactly 768KB, which is kept for a later chunk.
        if (reminderSize > 0 && reminderSize < chunkBytes()) {
            optimalChunkSize = blockCapacity;
        }
        // Final clip to the bytes left in the file, so the last chunk can be smaller than any
        // planned size.
        long reminderBytes = fileSize - offset;
        optimalChunkSize = reminderBytes < optimalChunkSize ? (int) reminderBytes : optimalChunkSize;
        return new Pair<Integer, Integer>(optimalChunkSize, relativeSeqIndex);
    }

    @Override
    public void recordResult(long length, long timeM, boolean isSuccess, int oldSeqIndex) {
        ProgressReporter.report(length, timeM);

        long realSpeed = calcSpeed(length, timeM);

        final int curSeqIndex = reportCount.get();
        // The chunk was sized before a later adjustment, so its speed says nothing about the
        // current size and never enters the average.
        if (oldSeqIndex < curSeqIndex) {
            if (debugEnabled) {
                Logger2.debugFormat("The (oldSeqIndex-curSeqIndex): (%d - %d), report speed:%d KB/s in, chunkSize: [%d]KB, timemillis: %d, success: %s, id=%d",
                        oldSeqIndex, curSeqIndex, realSpeed, length / 1024, timeM, isSuccess, Thread.currentThread().getId());
            }
            return;
        }

        // 连续两次的速度上报后，再计算平均速度。
        boolean start = false;
        synchronized (lock) {
            // The first report of a newer generation throws away a half-built pair from the older
            // one.
            if (maxSeqIndex < oldSeqIndex) {
                maxSeqIndex = oldSeqIndex;
                avgCount = 0;
                speedSum = 0;
            }
            avgCount += 1;
            // Every second report closes a pair, and its average replaces realSpeed for the rules
            // below. Example: 800 and 1000 KB/s give 900 KB/s.
            start = avgCount >= 2;
            if (start) {
                speedSum += realSpeed;
                long avgSpeed = speedSum / avgCount;
                if (debugEnabled) {
                    Logger2.debugFormat("AVG %dth SPEED MARK speed:%d KB/s in , avgSpeed: %d KB/s, chunkSize: [%d]KB, timemillis: %d, success: %s, id=%d",
                            avgCount, realSpeed, avgSpeed, length / 1024, timeM, isSuccess, Thread.currentThread().getId());
                }
                avgCount = 0;
                speedSum = 0;
                realSpeed = avgSpeed;
            } else {
                speedSum += realSpeed;
                long avgSpeed = speedSum / avgCount;
                if (debugEnabled) {
                    Logger2.debugFormat("The %dth AVG SPEED report speed:%d KB/s in , avgSpeed: %d KB/s, chunkSize: [%d]KB, timemillis: %d, success: %s, id=%d",
                            avgCount, realSpeed, avgSpeed, length / 1024, timeM, isSuccess, Thread.currentThread().getId());
                }
            }
        }
        if (!start) {
            // 还未满2次，不做调整
            return;
        }

        // All adjustment runs under lock, so speedHistory, stepKb and the compare-and-set helpers
        // see one decision at a time.
        synchronized (lock) {
        // 没有速度记录时，进入初始阶段
        if (speedHistory.size() == 0) {
            speedHistory.add(new Pair<>(length, realSpeed)); //记录初始阶段的chunkSize和速度
            handleInitialPhase(length, realSpeed);
        } else {

            int curChunkBytes = maxChunkBytes();
            if (debugEnabled) {
                Logger2.debugFormat("normal chunk size: [%d]KB, currentChunkSize :[%d]kb, id=%d", curChunkBytes / 1024, length / 1024, Thread.currentThread().getId());
            }
            // Only a chunk of exactly the planned size is judged; chunks clipped by the block or
            // the file end, or folded into a whole block, are skipped.
            if (length == curChunkBytes) {
                Pair<Long, Long> historyVertice = speedHistory.getLast(); // 上一次的chunkSize和速度
                Pair<Long, Long> initialVertice = speedHistory.getFirst();// 初始chunkSize和速度
                long lastSpeed = historyVertice.second;

                // 速度出现下降，执行判断
                if (realSpeed < lastSpeed) {

                    // Example: last 1000 KB/s and now 550 gives 0.45, which is at least 0.4, so
                    // the size resets; 750 gives 0.25, so it decelerates; 900 gives 0.1, so
                    // nothing changes. A drop always returns, so the growth rules never run on a
                    // slower reading.
                    double decayRatio = (double) (lastSpeed - realSpeed) / lastSpeed;

                    // 计算容忍因子
                    if (debugEnabled) {
                        Logger2.debugFormat("当前速度: %d, 上次速度: %d, 下降比例: %.3f, id=%d", realSpeed, lastSpeed, decayRatio, Thread.currentThread().getId());
                    }

                    float tolerance = toleranceFactor(realSpeed);
                    // 剧烈波动
                    if (decayRatio >= tolerance * 0.4) {
                        // 执行速度下降策略
                        resetToInitial(length, realSpeed);
                    } else if (decayRatio >= tolerance * 0.2) {
                        decelerate(length, realSpeed);
                    }
                    return;
                }

                // Same size as the last point, so the plain speed gain is judged. Example: last
                // 1000 and now 1150 gives 0.15, one step up; 1450 gives 0.45, two steps up; a gain
                // below 0.1 keeps the size.
                if (historyVertice.first == length) {// 与上次chunkSize一样时
                    double growthRatio = (double) (realSpeed - lastSpeed) / lastSpeed;

                    // 计算容忍因子
                    if (debugEnabled) {
                        Logger2.debugFormat("和上次chunkSize=[%d]kb相同, 当前速度: %d, 上次速度: %d, 速度同比: %.3f, id=%d",
                                length / 1024, realSpeed, lastSpeed, growthRatio, Thread.currentThread().getId());
                    }

                    float tolerance = toleranceFactor(realSpeed);
                    if (growthRatio >= tolerance * 0.4) {
                        // 执行速度快速增加策略
                        accelerateDouble(length, realSpeed);
                    } else if (growthRatio >= tolerance * 0.1) {
                        // 执行速度增加策略
                        accelerateLinear(length, realSpeed);
                    }
                } else {
                    // The size changed since the last point, so the relative speed gain is divided
                    // by the relative size gain. Example: 768KB at 1000 KB/s then 1280KB at 1500
                    // KB/s gives 0.5 / 0.667 = 0.75, one step up. Above 1 takes two steps, and
                    // 0.09 or less stops growth. Length differs from the point's length here, so
                    // the divisor is never zero.
                    double tanValue = ((double) realSpeed - lastSpeed) / lastSpeed;
                    tanValue = tanValue / (((double) length - historyVertice.first) / historyVertice.first);
                    if (debugEnabled) {
                        // Debug only: the same ratio measured against the initial point.
                        double tanValue2 = ((double) realSpeed - initialVertice.second) / initialVertice.second
                                / (((double) length - initialVertice.first) / initialVertice.first);
                        Logger2.debugFormat("Current tanValue = %.3f, tanValue2 = %.3f, id=%d", tanValue, tanValue2, Thread.currentThread().getId());
                    }
                    if (tanValue > 1) {
                        accelerateDouble(length, realSpeed);
                    } else if (tanValue <= 0.09) {
                        // toStable
                        markStable();
                    } else {
                        accelerateLinear(length, realSpeed);
                    }
                }
            }
        }
        }
    }

    public final long calcSpeed(long length, long timeM) {
        // Example: 786432 bytes in 1500 ms gives 786432*1000/1024/1500 = 512 KB/s; zero or
        // negative time yields 0.
        return timeM > 0 ? length * 1000 / 1024 / timeM : 0;
    }

    public final int chunkBytes() {
        return chunkSizeKb * 1024;
    }

    /**
     * 回归起点，调整chunkSize为初始值，清空记录的速度数组。
     */
    public final void resetToInitial(long length, long realSpeed) {
        // A chunk at or below the base size has no growth to undo, so the step-down path decides
        // instead.
        if (length <= chunkBytes()) {
            // 已经是此chunkSize的起点chunkSize，考虑降低chunkSize大小
            decelerate(length, realSpeed);
            return;
        }

        // A new generation makes in-flight reports stale, and the empty history sends the next
        // average into handleInitialPhase.
        reportCount.incrementAndGet();
        seqIndex.set(0);
        speedHistory.clear();
        if (debugEnabled) {
            Logger2.debug("分片参数回归初始值。");
        }
    }

    public final void setStepKb(boolean fastLaunchStage) {
        // Changing the step rescales both maxChunkBytes and seqIndexFor for the same seqIndex.
        int newValue = fastLaunchStage ? 256 : 128;
        if (stepKb != newValue) {
            stepKb = newValue;
        }
    }

    public final int maxChunkBytes() {
        // Example: base 768KB, step 256KB, seqIndex 2 gives 1280KB, which is 1310720 bytes.
        return chunkBytes() + stepKb * seqIndex.get() * 1024;
    }

    public final void handleInitialPhase(long length, long realSpeed) {
        // Minimum KB/s that sends this chunk within targetTimeMs. Example: 786432 bytes in 4000 ms
        // needs 192 KB/s.
        long minSpeed = length * 1000 / (targetTimeMs * 1024);
        if (realSpeed < minSpeed) {
            if (debugEnabled) {
                Logger2.debugFormat("初始阶段, 当前传输速度 %s kb, 避免超时需要的最小速度 %s kb, 不变, id=%d", realSpeed, minSpeed, Thread.currentThread().getId());
            }
            // Too slow for the budget: the size stays, and any later growth uses 128KB steps.
            markStable();
            setStepKb(false);
        } else {
            // Number of 256KB (262144-byte) steps that still fit in targetTimeMs above the base.
            // Example: 500 KB/s moves 2048000 bytes in 4 s; minus 786432 that is 1261568, divided
            // by 262144 that is 4, so two steps are taken at once.
            int maxTimes = (int) ((realSpeed * targetTimeMs * 1024 / 1000 - chunkBytes()) / 262144L);
            if (debugEnabled) {
                Logger2.debugFormat("初始阶段, 当前传输速度 %s kb, 可递增的最大因子 = %d, id=%d", realSpeed, maxTimes, Thread.currentThread().getId());
            }
            if (maxTimes >= 2) {
                accelerateDouble(length, realSpeed);
            } else {
                accelerateLinear(length, realSpeed);
            }
            // Set after the seqIndex change, so the new seqIndex counts 256KB steps.
            setStepKb(true);
        }
    }

    // 快速加速阶段
    public final void accelerateDouble(long length, long realSpeed) {
        // Compare-and-set from the index of the reported length. If seqIndex has already moved
        // away from it, nothing changes and no point is recorded, but reportCount still advances.
        int index = seqIndexFor(length);
        boolean setSuccess = seqIndex.compareAndSet(index, index + 2);
        if (setSuccess) {
            // 记录此chunkSize大小的速度
            speedHistory.add(new Pair<>(length, realSpeed));
        }
        reportCount.incrementAndGet();
        if (debugEnabled) {
            Logger2.debugFormat("处于快速启动阶段，%d倍递增分片。setSuccess = %b, id=%d", 2, setSuccess, Thread.currentThread().getId());
        }
    }

    /**
     * Same as accelerateDouble with a single step.
     */
    public final void accelerateLinear(long length, long realSpeed) {
        int index = seqIndexFor(length);
        boolean setSuccess = seqIndex.compareAndSet(index, index + 1);
        if (setSuccess) {
            // 记录此chunkSize大小的速度
            speedHistory.add(new Pair<>(length, realSpeed));
        }
        reportCount.incrementAndGet();
        if (debugEnabled) {
            Logger2.debugFormat("处于慢启动阶段，%d倍递增分片。setSuccess = %b, id=%d", 1, setSuccess, Thread.currentThread().getId());
        }
    }

    public final void decelerate(long length, long realSpeed) {
        // 当前速度下降，对应的解决策略如下：
        // 1.如果此时分片大小不是最小分片，回退到上一个增长点。
        // 2.如果此时分片大小为768KB，把初始分片降到512KB并重置。
        if (length > chunkBytes()) {
            reportCount.incrementAndGet();
            int index = seqIndexFor(length);
            // Step back to the size of the last recorded growth point. Example: last point 1024KB
            // and now 1536KB with 256KB steps moves seqIndex from 3 back to 1.
            long lastBytes = speedHistory.getLast().first;
            int lastIndex = seqIndexFor(lastBytes);
            boolean setSuccess = seqIndex.compareAndSet(index, lastIndex);
            if (debugEnabled) {
                Logger2.debugFormat("当前速度 %s kb, 处于降速阶段,寻找上一个增长点chunkSize=[%d]kb，设置是否成功:%b,id=%d"
                        , realSpeed, lastBytes / 1024, setSuccess, Thread.currentThread().getId());
            }
        } else if (length == 512 * 1024 * 1.5) {
            chunkSizeKb = (int) (512 * 1024 / 1024);
            reportCount.incrementAndGet();
            seqIndex.set(0);
            speedHistory.clear();
            if (debugEnabled) {
                Logger2.debugFormat("初始的chunkSize下降到 %dkb", chunkSizeKb);
            }
        } else {
            if (debugEnabled) {
                Logger2.debugFormat("已经降到最低 %dkb", chunkSizeKb);
            }
        }
    }

    /**
     * Only logs; stability comes from leaving seqIndex unchanged.
     */
    public final void markStable() {
        if (debugEnabled) {
            Logger2.debug("处于稳定阶段。");
        }
    }

    public final int seqIndexFor(long length) {
        // 以chunk size大小为键获取相应的递增因子
        int index = (int) ((length - chunkBytes()) / stepKb / 1024);
        return index;
    }

    /**
     * 决策容忍百分比因子
     */
    public final float toleranceFactor(long speed) {
        // At or below 100 KB/s the thresholds widen from 0.4, 0.2 and 0.1 to 0.6, 0.3 and 0.15.
        return speed <= 100 ? 1.5f : 1.0f;
    }
}
