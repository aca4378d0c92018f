package com.belrevex.lepao.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belrevex.lepao.community.exception.LPCommunicationException;
import com.belrevex.lepao.community.model.SportData;
import com.belrevex.lepao.community.model.UserInfo;
import com.belrevex.magic.bracelet.BraceletJack;
import com.belrevex.magic.bracelet.SleepStageBuilder;
import com.belrevex.magic.entity.braceletdata.BRSleepData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import bracelet.BraceletStandIn;

/** The band protocol's rules, through the real audio link (SignalEncoder out, NativeParse in) and the stand-in band. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private BraceletStandIn band;

    private LepaoProtocol connect(boolean retry) throws Exception {
        band = BraceletJack.plugIn(new BraceletStandIn());
        band.setBaseDate(System.currentTimeMillis());
        LepaoProtocol.setContext(RuntimeEnvironment.getApplication());
        LepaoProtocol protocol = LepaoProtocol.getInstance();
        protocol.setAuto(false);
        protocol.setReverse(false);
        protocol.setUseStream(false);
        protocol.setRetry(retry);
        protocol.init();
        protocol.start2();
        return protocol;
    }

    @After
    public void tearDown() {
        BraceletJack.unplug();
    }

    @Test
    public void settingsAndTargetRoundTripThroughTheBand() throws Exception {
        LepaoProtocol protocol = connect(false);
        assertEquals(235, protocol.getStatusByte());
        // Arguments in the order read back below: user id, sex, age, height, weight.
        protocol.setSettings(new UserInfo(123456, 1, 30, 175, 70));
        UserInfo back = protocol.getStatus();
        assertEquals(123456, back.userId);
        assertEquals(1, back.getSex());
        assertEquals(30, back.getAge());
        assertEquals(175, back.getHeight());
        assertEquals(70, back.getWeight());
        protocol.setLevel(10000);
        assertEquals(10000, protocol.getCalibration().getTargetStep());
    }

    @Test
    public void aReplyWithABadChecksumIsRejectedAndTheRetryResyncs() throws Exception {
        LepaoProtocol protocol = connect(false);
        protocol.getStatusByte();
        band.corruptNextReplies(1);
        try {
            protocol.getStatusByte();
            fail("a corrupted reply must not pass");
        } catch (LPCommunicationException e) {
            // The checksum failure shows as -12 in the message; silence later shows as -11.
            assertTrue(e.getMessage(), e.getMessage().contains("-12"));
        }

        protocol.setRetry(true);
        band.corruptNextReplies(1);
        protocol.getStatusByte();
        protocol.getStatusByte();
        // Five commands in all: the warm-up call, the rejected one (flag 4), the next call's first
        // try and its retry after the corrupted reply (both 0), and the last call (4 again).
        List<byte[]> heard = band.getHeard();
        // Flag byte 9: 4 while the link holds, 0 (resync) on every command after a failure.
        assertEquals(4, heard.get(1)[9]);
        assertEquals(0, heard.get(2)[9]);
        assertEquals(0, heard.get(3)[9]);
        assertEquals(4, heard.get(4)[9]);
        assertEquals(5, heard.size());
    }

    @Test
    public void errorRepliesAndSilenceFailTheCommand() throws Exception {
        LepaoProtocol protocol = connect(false);
        band.addSport(0, 100, 20, 300, 250);
        try {
            // One record takes blocks 0 and 1 (two blocks each, as the paging test shows), so
            // block 2 is past the end and the error's name comes back as the message.
            protocol.queryRecords(2, 2);
            fail("past the last block");
        } catch (LPCommunicationException e) {
            assertEquals("CMD_DATA_OUT_OF_RANGE", e.getMessage());
        }
        band.setSilent(true);
        try {
            protocol.getStatusByte();
            fail("no answer");
        } catch (LPCommunicationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("-11"));
        }
    }

    @Test
    public void recordsComeInPagesOf32BlocksOf134ByteFrames() throws Exception {
        LepaoProtocol protocol = connect(false);
        for (int i = 0; i < 20; i++) {
            band.addSport(i / 10, 60 * i, 30, 1000 + i, 700 + i);
        }
        band.addSleep(1, 2760, 0, 80);
        // At two blocks per record, the 20 sport records and the two that the sleep adds make 22
        // records, or 44 blocks.
        assertEquals(44, protocol.getSampleCount());

        // 32 blocks give records 0 to 15. Record 10 is the first of day 1, where i = 10 gives
        // begin 600, steps 1010 and distance 710.
        List<SportData> page = protocol.queryRecords(0, 32);
        assertEquals(16, page.size());
        SportData tenth = page.get(10);
        assertEquals(1, tenth.dayIndex);
        assertEquals(600, tenth.begin);
        assertEquals(30, tenth.duration);
        assertEquals(1010, tenth.steps);
        assertEquals(710, tenth.distance);
        assertEquals(1, tenth.state);

        // Blocks 32 to 43 are records 16 to 21, and the fifth of them is the first sleep record.
        List<SportData> rest = protocol.queryRecords(32, 12);
        assertEquals(6, rest.size());
        SportData night = rest.get(4);
        assertTrue(night.sleep);
        assertEquals(2760, night.begin);
        assertEquals(0, night.state);
        assertEquals(1, rest.get(5).state);
    }

    private static SportData sleep(int day, int begin, int duration, int state, int steps) {
        SportData data = new SportData();
        data.setDayIndex(day);
        data.setBegin(begin);
        data.setDuration(duration);
        data.setState(state);
        data.setSleep(true);
        data.setSteps(steps);
        return data;
    }

    @Test
    public void sleepStagesAreBuiltRecordByRecordOrByGroupedMinutes() {
        List<SportData> night = new ArrayList<SportData>();
        night.add(sleep(0, 2700, 60, 0, 0));
        night.add(sleep(0, 2760, 60, 0, 0));
        night.add(sleep(0, 2820, 60, 0, 20));
        night.add(sleep(1, 0, 60, 1, 100));
        // A non-sleep record; it and the six-minute record after it add no stage, so three remain.
        SportData walk = sleep(1, 300, 8, 0, 0);
        walk.setSleep(false);
        night.add(walk);
        night.add(sleep(1, 400, 6, 0, 0));

        // The two still records at 2700 and 2760 form the deep stage from 2700 to 2820. The record
        // at 2820 with 20 steps is light. Day 1's record, with state 1 and 100 steps, is active
        // and ends at day 1, minute 60.
        List<BRSleepData> basic = SleepStageBuilder.buildSleepData(night, 0);
        assertEquals(3, basic.size());
        assertEquals(BRSleepData.DEEP_SLEEP, basic.get(0).getState());
        assertEquals(2700, basic.get(0).getStartTime());
        assertEquals(2820, basic.get(0).getEndTime());
        assertEquals(BRSleepData.LIGHT_SLEEP, basic.get(1).getState());
        assertEquals(BRSleepData.ACTIVE, basic.get(2).getState());
        assertEquals(1, basic.get(2).getEndDay());
        assertEquals(60, basic.get(2).getEndTime());

        List<SportData> still = new ArrayList<SportData>();
        // Ten 40-minute records at 0 to 360, all still except for 50 steps in the one at 200.
        for (int slot = 0; slot < 400; slot += 40) {
            still.add(sleep(0, slot, 40, 0, slot == 200 ? 50 : 0));
        }
        // Mode 1 groups minutes: the steps split the night into deep, active and deep stages. The
        // first deep stage ends at 230 and the last at 400, the end of the slot at 360.
        List<BRSleepData> grouped = SleepStageBuilder.buildSleepData(still, 1);
        assertEquals(3, grouped.size());
        assertEquals(BRSleepData.DEEP_SLEEP, grouped.get(0).getState());
        assertEquals(230, grouped.get(0).getEndTime());
        assertEquals(BRSleepData.ACTIVE, grouped.get(1).getState());
        assertEquals(BRSleepData.DEEP_SLEEP, grouped.get(2).getState());
        assertEquals(400, grouped.get(2).getEndTime());
    }
}
