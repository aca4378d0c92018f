/*
 * Turns a list of activity records into sleep periods (BRSleepData), using one of two methods
 * chosen by a flag. The basic method joins back-to-back sleep records of the same derived type
 * into pieces, and drops a whole sleep run whose total duration is under 10. The grouped method
 * splits the records into groups, writes each group into a per-slot activity array, and cuts that
 * array into runs by activity level. It then merges nearby sleep-candidate runs and emits the long
 * ones, split into finer pieces. The grouped steps share the static fields activity, fillOffset,
 * baseMinute and scanIndex, so each group's fill, build, merge and emit steps must finish before
 * the next group starts.
 */
package com.belrevex.magic.bracelet;

import com.belrevex.lepao.community.model.SportData;
import com.belrevex.magic.entity.braceletdata.BRSleepData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SleepStageBuilder {

    /**
     * One value per slot of the group being analyzed, indexed relative to baseMinute; -20 marks
     * slots with no record. It is allocated in analyzeGroup and set back to null when that group
     * is done.
     */
    static int[]  activity     = null;
    /**
     * The next array index fillActivityRange writes to; once filling ends it holds the number of
     * filled slots, which is where buildSegments stops scanning.
     */
    static int    fillOffset   = 0;
    /**
     * The slot index of the group's first record; emitSleepSegments adds it to array indexes so
     * the emitted times are absolute slots.
     */
    static int    baseMinute   = 0;
    /**
     * Index of the type-3 segment being grown, shared by mergeSegments, mergeLeft and mergeRight.
     * mergeLeft rewrites it because removing segments to its left shifts its position.
     */
    public static int 			scanIndex;

    /**
     * A run of array slots from start up to, but not including, end. durationSum is only filled in
     * when a segment serves as the container that sums up the segments lying between two merge
     * candidates.
     */
    static class SleepSegment {
        int	durationSum;							///< 累计时长
        int	start;									///< 起始分钟
        int	end;									///< 结束分钟
        int	score;									///< 活跃度超出6的累计值
        int	count;									///< 活跃度为0的分钟数
        int	type;									///< 类型，0.无数据  1.活跃  2.低活跃  3.睡眠候选

        SleepSegment() {
        }

        public SleepSegment(int pStart,int pEnd, int pScore,int pCount, int pType) {
            start 			= pStart;
            end  				= pEnd;
            score    		= pScore;
            count 			= pCount;
            type 				= pType;
        }

        /**
         * Clears a segment so that it can be reused as an empty container accumulator in mergeLeft
         * and mergeRight.
         */
        void reset() {
            start = end = -1;
            score = count = 0;
            type 	= 0;
            durationSum = 0;
        }
    }

    /**
     * A flag of 1 picks the grouped method; any other value picks the basic one.
     */
    public static final List<BRSleepData> buildSleepData(List<SportData> sportDataList,int pBuildFlag) {

        if(pBuildFlag==1) {
            return buildSleepDataGrouped( sportDataList);
        } else {
            return buildSleepDataBasic( sportDataList);
        }

    }

    /**
     * Positions are dayIndex*2880+begin, and each piece is split back into a day and an offset.
     * For example, day 1 with begin 100 gives 2980, which is stored as (1,100) by dividing by 2880
     * and taking the remainder. tmpResultCount counts the pieces already emitted for the current
     * run, so they can be removed if the run turns out too short.
     */
    private static final List<BRSleepData> buildSleepDataBasic(List<SportData> sportDataList) {

        List<BRSleepData> result=new ArrayList<BRSleepData>();

        int type=-1;
        int tmpSleepLength=0;
        int tmpResultCount=0;
        int begin=-1;
        int end=-1;
        Iterator<SportData> iterator=sportDataList.iterator();
        while(iterator.hasNext()) {
            SportData sportData=iterator.next();
            if(!sportData.sleep) {
                // A sleep run shorter than 10 in total is dropped by removing every piece it
                // already emitted; a longer one gets its open last piece, as at the list's end.
                if(tmpSleepLength<10) {
                    for(;tmpResultCount>0;tmpResultCount--) {
                        result.remove(result.size()-1);
                    }
                } else if (type!=-1&&end>begin) {
                    result.add(new BRSleepData(begin/2880,begin%2880,end/2880,end%2880,type));
                }
                type=-1;
                tmpResultCount=0;
                tmpSleepLength=0;
                begin=-1;
                end=-1;
            } else {
                int tmpSleepType=-1;
                int tmpSleepBeging=-1;
                int tmpSleepPeriod=-1;
                // Type 0 is used when state is 1; otherwise type 1 when steps*10 exceeds duration,
                // else type 2. For example, 5 steps over 40 gives 50 > 40, so type 1.
                if(sportData.state==1) {
                    tmpSleepType=0;
                } else {
                    if(sportData.steps*10>sportData.duration)
                        tmpSleepType=1;
                    else {
                        tmpSleepType=2;
                    }
                }
                tmpSleepBeging=sportData.dayIndex*24*120+sportData.begin;
                tmpSleepPeriod=sportData.duration;
                // A piece is extended only when the record starts exactly at the piece's end and
                // has the same type. Otherwise the open piece is emitted and counted, and a new
                // piece opens at this record.
                if(type==-1) {
                    tmpSleepLength+=tmpSleepPeriod;
                    type=tmpSleepType;
                    end=tmpSleepBeging+tmpSleepPeriod;
                    begin=tmpSleepBeging;
                } else if(tmpSleepBeging==end&&tmpSleepType==type) {
                    tmpSleepLength+=tmpSleepPeriod;
                    end=tmpSleepBeging+tmpSleepPeriod;
                } else {
                    result.add(new BRSleepData(begin/2880,begin%2880,end/2880,end%2880,type));
                    tmpResultCount++;
                    tmpSleepLength+=tmpSleepPeriod;
                    type=tmpSleepType;
                    end=tmpSleepBeging+tmpSleepPeriod;
                    begin=tmpSleepBeging;
                }
            }
        }

        // A run still open at the end of the list follows the same rule as one ended by a
        // non-sleep record.
        if(tmpSleepLength<10) {
            for(;tmpResultCount>0;tmpResultCount--) {
                result.remove(result.size()-1);
            }
        } else {
            if (type!=-1&&end>begin) {
                result.add(new BRSleepData(begin/2880,begin%2880,end/2880,end%2880,type));
            }
        }

        return result;

    }

    /**
     * prevPos stays one behind pos, so each record is compared with the one just before it. A
     * group closes when the next record's slot index is 2880 or more past the previous one, or
     * when the list ends. For example, slots 0, 1000 and 4000 give the groups [0,2) and [2,3). An
     * empty list returns an empty result.
     */
    private static final List<BRSleepData> buildSleepDataGrouped(List<SportData> sportDataList) {

        List<BRSleepData> result=new ArrayList<BRSleepData>();

        int pos=0;
        int prevPos=0;
        int beginPos=0;
        // 相邻记录间隔小于2880时归为同一组
        while(pos!=sportDataList.size()) {
            pos++;
            if(pos!=sportDataList.size()&&sportDataList.get(pos).getSlotIndex()-sportDataList.get(prevPos).getSlotIndex()<2880) {
                prevPos++;
                continue;
            }
            analyzeGroup(sportDataList,beginPos,pos,result);
            prevPos=pos;
            beginPos=pos;
        }

        return result;

    }

    /**
     * endRecord is exclusive, so equal indexes mean the group is empty.
     */
    private static void analyzeGroup(List<SportData> sportDataList,int firstRecord,int endRecord,List<BRSleepData> result) {
        if(firstRecord==endRecord) {
            return;
        }
        // The length runs from the first slot to the end of the last record, plus 10. For example,
        // first slot 100 and last slot 500 with duration 30 give 500+30-100+10 = 440.
        activity=new int[sportDataList.get(endRecord-1).getSlotIndex()+sportDataList.get(endRecord-1).duration-sportDataList.get(firstRecord).getSlotIndex()+10];
        if(activity!=null) {
            baseMinute=sportDataList.get(firstRecord).getSlotIndex();
            fillOffset=0;
            fillActivityRange(sportDataList,firstRecord,endRecord);
            List<SleepSegment>  segList=new ArrayList<SleepSegment>();
            // Each step reads what the previous one left behind: the filled array and fillOffset,
            // then the segment list built from them.
            buildSegments(segList);
            mergeSegments(segList);
            emitSleepSegments(segList,result);
            activity=null;
        }
    }

    /**
     * Only type-3 segments of at least 180 slots are emitted. A segment of 300 or fewer slots also
     * needs its zero-activity count to lie between one sixth and one half of its length. For
     * example, length 240 with count 60 passes (360 ≥ 240 and 120 ≤ 240), while count 30 fails
     * (180 < 240).
     */
    public static void emitSleepSegments(List<SleepSegment> segList,List<BRSleepData> result) {

        Iterator<SleepSegment> iterator=segList.iterator();
        while(iterator.hasNext()) {
            SleepSegment segment=iterator.next();
            if(segment.type==3&&(segment.end-segment.start>=180)&&(segment.end-segment.start>300||(segment.count*6>= segment.end-segment.start&&segment.count*2<= segment.end-segment.start))) {

                int offset=segment.start;
                // 状态：0.活跃度>=30  1.活跃度<30
                int state;
                // 连续活跃度为0的分钟数
                int zeroCount;
                // The state of the first slot is set up before the loop; a zero value there starts
                // zeroCount at 1.
                if(activity[segment.start]>=30) {
                    zeroCount=0;
                    state=0;
                } else if(activity[segment.start]==0) {
                    zeroCount=1;
                    state=1;
                } else {
                    zeroCount=0;
                    state=1;
                }

                for(int minute=segment.start+1;minute<=segment.end;minute++) {
                    int newState;
                    // At the segment's end, newState is -1, which differs from any real state.
                    // This forces the last open piece to be written.
                    if(minute==segment.end) {
                        newState=-1;
                    } else if(activity[minute]>=30) {
                        newState=0;
                    } else {
                        newState=1;
                    }
                    // A zero minute ends a state-0 piece at once as type 0. While in state 1, zero
                    // minutes keep the state and only extend the zero run.
                    if(minute!=segment.end&&activity[minute]==0) {
                        if(state==0) {
                            result.add(new BRSleepData(baseMinute+offset,baseMinute+minute,0));
                            offset=minute;
                        } else {
                            newState=state;
                        }
                        zeroCount++;
                        state=newState;
                    } else {
                        // 连续20分钟以上活跃度为0的区间单独输出
                        if(zeroCount>=20) {
                            // This is the length of the part before the zero run. For example,
                            // offset 0, ten low minutes, then 25 zero minutes, and a nonzero
                            // minute at 35: 35-25-0 = 10, giving a type-1 piece [0,10) and a
                            // type-2 piece [10,35).
                            int tmpOFfSet=minute-zeroCount-offset;
                            if(tmpOFfSet>0) {
                                result.add(new BRSleepData(baseMinute+offset,baseMinute+offset+tmpOFfSet,1));
                            }
                            result.add(new BRSleepData(baseMinute+offset+tmpOFfSet,baseMinute+minute,2));
                            offset=minute;
                        } else if(newState!=state) {
                            result.add(new BRSleepData(baseMinute+offset,baseMinute+minute,state));
                            offset=minute;
                        }
                        zeroCount=0;
                        state=newState;
                    }
                }

            }
        }

    }

    /**
     * For state 0, a duration of 120 or more gives -20. A duration under 10, or more than 3 steps,
     * gives steps plus distance/100. Otherwise it gives just the steps, for example steps 3 at
     * duration 10 gives 3. States 1 and 2 give the fixed values 30 and 40, and any other state
     * gives -20.
     */
    public static int computeStageValue(int pState,int pDuration,int pSteps,int pDistance) {
        int stageValue=pSteps;
        if(pState==0) {
            if (pDuration>=120)
                stageValue= -20;
            else if (pDuration < 10||pSteps>3)
                stageValue= stageValue+(pDistance/100);
        } else if(pState==1) {
            stageValue=30;
        } else if(pState==2) {
            stageValue=40;
        } else {
            stageValue= -20;
        }
        return stageValue;
    }

    public static void fillActivity(int[] pActivity,int pOffset,int pLength,int pValue) {
        for(int idx=0;idx<pLength;idx++) {
            pActivity[pOffset+idx]=pValue;
        }
    }

    /**
     * Records are written one after another from fillOffset. A gap between the end of the previous
     * record and the start of the next is filled with -20. A record that starts at or before the
     * previous end gets no gap fill.
     */
    public static void fillActivityRange(List<SportData> sportDataList,int pStartIndex,int pEndIndex) {
        int lastMinute = -1;
        for(int idx=pStartIndex;idx!=pEndIndex;idx++) {
            int currentMinute=sportDataList.get(idx).getSlotIndex();
            if (lastMinute != -1 && currentMinute>lastMinute) {
                int gapMinute = currentMinute - lastMinute;
                fillActivity(activity,fillOffset,gapMinute,-20);
                fillOffset += gapMinute;
            }

            int statgeState=sportDataList.get(idx).state;
            int stagePeriod=sportDataList.get(idx).duration;
            int stageStepNumber=sportDataList.get(idx).steps;
            int stageDistanct=sportDataList.get(idx).distance;

            lastMinute=currentMinute+stagePeriod;

            // A state-0 record longer than 10 gets its leading duration-10 slots valued with steps
            // and distance passed as 0, and only its last 10 slots valued from the real steps and
            // distance. For example, duration 130 gives 120 slots of -20, while duration 50 gives
            // 40 slots of 0.
            if(statgeState==0&&stagePeriod>10) {

                int leftPeriod=stagePeriod-10;
                int stageValue=computeStageValue(statgeState,leftPeriod,0,0);
                fillActivity(activity,fillOffset,leftPeriod,stageValue);
                fillOffset += leftPeriod;
                stagePeriod=10;

            }

            int stageValue=computeStageValue(statgeState,stagePeriod,stageStepNumber,stageDistanct);
            fillActivity(activity,fillOffset,stagePeriod,stageValue);
            fillOffset += stagePeriod;

        }
    }

    // 根据活跃度判断分段类型
    public static int classifyLevel(int value) {
        // Any value other than -20 that is 6 or below counts as low activity, including negative
        // values.
        return value == -20 ? 0 : (value <= 6 ? 2 : 1);
    }

    /**
     * The amount by which a slot's value goes over 6, added to a segment's score; for example, 10
     * gives 4 and 3 gives 0.
     */
    public static int excessOverSix(int minutes) {
        return Math.max(minutes - 6, 0);
    }

    public static int isZeroFlag(int flag) {
        return flag == 0 ? 1 : 0;
    }

    /**
     * Removes the elements [start,end) by removing at start repeatedly. It returns start, which is
     * now the index of the element that used to sit at end.
     */
    public static int removeRange(List<SleepSegment> list, int start, int end) {
        for (int idx = start; idx < end; idx++) {
            list.remove(start);
        }
        return start;
    }

    public static void buildSegments(List<SleepSegment> segList) {

        // The placeholder at index 0 is where mergeLeft stops scanning, so real segments begin at
        // index 1.
        segList.add(new SleepSegment(-1000, -1000, 0, 0, 0));

        int type = 0;
        int score;
        int level;

        score = excessOverSix(activity[0]);
        type = classifyLevel(activity[0]);
        int zeroCount = isZeroFlag(activity[0]);
        int startMinute = 0;

        int minute = 1;
        while (minute < fillOffset) {
            level = classifyLevel(activity[minute]);
            if (level != type) {
                // A low run becomes a sleep candidate (type 3) if it lasts at least 30 slots, or
                // at least 20 slots with either 10 or more zero slots or a score no greater than 4
                // per slot. For example, 25 slots with score 80 ≤ 100 qualifies.
                if (type == 2) {
                    if (minute - startMinute >= 30) {
                        type = 3;
                    } else if ((minute - startMinute >= 20) && (zeroCount >= 10)) {
                        type = 3;
                    } else if ((minute - startMinute >= 20) && (score <= 4 * (minute - startMinute))) {
                        type = 3;
                    }
                }
                segList.add(new SleepSegment(startMinute, minute, score, zeroCount, type));
                score = excessOverSix(activity[minute]);
                zeroCount = isZeroFlag(activity[minute]);
                type = level;
                startMinute = minute;
            } else {
                score += excessOverSix(activity[minute]);
                zeroCount += isZeroFlag(activity[minute]);
            }
            minute++;
        }
        // The last run is closed with the same promotion rule, since the loop only closes a run
        // when the level changes.
        if (type == 2) {
            if (minute - startMinute >= 30) {
                type = 3;
            } else if ((minute - startMinute >= 20) && (zeroCount >= 10)) {
                type = 3;
            } else if ((minute - startMinute >= 20) && (score <= 4 * (minute - startMinute))) {
                type = 3;
            }
        }
        segList.add(new SleepSegment(startMinute, minute, score, zeroCount, type));

        // 相距不超过25分钟的活跃段合并为一段
        int preAwakeSegIndex = segList.size();
        int index = 0;
        while (index != segList.size()) {
            // An active segment whose end is within 25 slots of the previous active segment's
            // start absorbs that segment and everything between them, and its score is reset to 30
            // per slot. For example, 100–105 and 112–120 become 100–120 with score 600.
            if (segList.get(index).type == 1) {
                if (preAwakeSegIndex != segList.size() && segList.get(index).end - segList.get(preAwakeSegIndex).start <= 25) {
                    segList.get(index).start = segList.get(preAwakeSegIndex).start;
                    segList.get(index).score = (segList.get(index).end - segList.get(index).start) * 30;
                    index=removeRange(segList,preAwakeSegIndex,index);
                }
                preAwakeSegIndex = index;
            }
            index++;
        }

    }

    // 返回 -1: 间隔过大停止扫描  0: 不合并  1: 合并
    public static int checkMerge(SleepSegment segment,SleepSegment container,SleepSegment tail) {
        int mergeResult = 1;
        // The gap is taken before the swap, so it is always the distance from the left piece's end
        // to the right piece's start.
        int distence = (tail.start - segment.end);
        // After this swap, segment is the longer of the two pieces, or either one when they are
        // equal.
        if (segment.end - segment.start <= tail.end - tail.start) {
            SleepSegment segTmp = segment;
            segment = tail;
            tail = segTmp;
        }

        // A gap over 120 stops the scan. Otherwise no merge happens only when all three bracketed
        // clauses hold. For example, a gap of 8 with container score 15 and a shorter piece of 40
        // breaks the second clause, so the pieces merge.
        if (distence > 120) {
            mergeResult= -1;
        } else if ((distence > 2 ||
                (segment.end - segment.start < 120) ||
                (tail.end - tail.start < 20)) &&
                (distence > 10 ||
                        container.score > 20 ||
                        tail.end - tail.start < 30) &&
                (segment.end - segment.start < 100 ||
                        tail.end - tail.start < 60 ||
                        (container.durationSum > 20
                                && (container.durationSum > 40
                                        || container.durationSum > distence*0.8
                                        || container.score > 4 * distence)
                                && (container.durationSum > 60
                                        || (tail.count < 30 && tail.end - tail.start < 80))
                                && (container.durationSum > 0.6 * distence
                                        || container.score > 4 * distence)
                        )
                )) {
            mergeResult=0;
        }

        return mergeResult;

    }

    /**
     * Walks left from scanIndex and grows the segment at mergeTail by merging in type 2 or 3
     * candidates. It returns the number of merges made.
     */
    public static int mergeLeft(List<SleepSegment> segments) {
        int itr 						= scanIndex;
        SleepSegment 	container = new SleepSegment();
        container.reset();
        int mergeCount = 0;
        int mergeTail 				= itr;
        while (true) {
            itr--;
            // Index 0 is the placeholder added by buildSegments, so the scan ends before reaching
            // it.
            if (itr == 0) {
                break;
            }
            // Segments that are neither type 2 nor type 3 are not candidates; their totals are
            // collected in the container, which checkMerge uses when judging the gap.
            if (segments.get(itr).type != 2
                    && segments.get(itr).type != 3) {
                container.score += segments.get(itr).score;
                container.count += segments.get(itr).count;
                container.durationSum += (segments.get(itr).end - segments.get(itr).start);
                continue;
            }
            int mergeResult = checkMerge(segments.get(itr), container, segments.get(mergeTail));
            if (mergeResult == -1) {
                break;
            }
            if (mergeResult == 1) {
                segments.get(mergeTail).start = segments.get(itr).start;
                segments.get(mergeTail).type = 3;
                segments.get(mergeTail).score = segments.get(itr).score + container.score + segments.get(mergeTail).score;
                segments.get(mergeTail).count = segments.get(itr).count + container.count + segments.get(mergeTail).count;
                // removeRange returns itr, which is where the grown segment now sits once the
                // segments before it have been removed.
                itr=removeRange(segments,itr,mergeTail);
                container.reset();
                mergeCount++;
                mergeTail = itr;
                continue;
            }
            // A candidate that is not merged adds its score and count to the container but not its
            // duration.
            container.score += segments.get(itr).score;
            container.count += segments.get(itr).count;
        }
        // This passes the grown segment's possibly shifted index back to mergeSegments and
        // mergeRight.
        scanIndex = mergeTail;
        return mergeCount;
    }

    /**
     * Mirrors mergeLeft toward the end of the list. Its removals all lie to the right, so
     * mergeTail keeps the same index.
     */
    public static int mergeRight(List<SleepSegment> segments) {
        int mergeTail 				= scanIndex;
        SleepSegment 	container = new SleepSegment();
        container.reset();
        int mergeCount = 0;
        int itr 					= mergeTail;
        while (true) {
            itr++;
            if (itr == segments.size()) {
                break;
            }
            if (segments.get(itr).type != 2
                    && segments.get(itr).type != 3) {
                container.score += segments.get(itr).score;
                container.count += segments.get(itr).count;
                container.durationSum += (segments.get(itr).end - segments.get(itr).start);
                continue;
            }
            int mergeResult = checkMerge(segments.get(mergeTail), container, segments.get(itr));
            if (mergeResult == -1) {
                break;
            }
            if (mergeResult == 1) {
                segments.get(mergeTail).end = segments.get(itr).end;
                segments.get(mergeTail).type = 3;
                segments.get(mergeTail).score = segments.get(itr).score + container.score + segments.get(mergeTail).score;
                segments.get(mergeTail).count = segments.get(itr).count + container.count + segments.get(mergeTail).count;
                // This removes everything after mergeTail up to and including the merged
                // candidate, and itr restarts just past the grown segment.
                removeRange(segments,mergeTail+1,itr+1);
                container.reset();
                mergeCount++;
                itr = mergeTail;
                continue;
            }
            container.score += segments.get(itr).score;
            container.count += segments.get(itr).count;
        }
        scanIndex = mergeTail;
        return mergeCount;
    }

    // 交替向左、向右合并，直到连续两次都没有合并为止
    public static void mergeSegments(List<SleepSegment> segments) {
        // scanIndex serves as the loop variable and is also moved by mergeLeft, so the loop
        // carries on from the grown segment's current position.
        for (scanIndex = 0; scanIndex != segments.size(); scanIndex++) {
            if (segments.get(scanIndex).type == 3) {
                int idlePasses 	= 0;
                int direction = 0;
                for (; idlePasses < 2; direction = 1 - direction) {
                    if (direction == 0) {
                        if (mergeLeft(segments)==0) {
                            idlePasses++;
                        } else {
                            idlePasses = 0;
                        }
                    } else if (direction == 1) {
                        if (mergeRight(segments)==0) {
                            idlePasses++;
                        } else {
                            idlePasses = 0;
                        }
                    }
                }
            }
        }
    }

}
