package com.bridania.master.lineup;

import android.content.Intent;
import com.bridania.master.AppTestCase;
import com.bridania.master.lineup.artist.*;
import com.bridania.master.lineup.event.*;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.lineup.participant.ParticipantsActivity;
import com.bridania.master.lineup.partner.PartnersActivity;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.lineup.stage.*;
import org.junit.Test;

public class ExploreTmpTest extends AppTestCase {
    interface X { void run() throws Exception; }
    void t(String name, X r) { System.out.println("####### " + name); try { r.run(); } catch (Throwable e) { System.out.println("####### FAIL " + name); e.printStackTrace(System.out); } }

    @org.junit.BeforeClass public static void servers() throws Exception { com.bridania.master.LaunchApp.startServers(); }
    @Test
    public void explore() throws Exception {
        if (startApp() instanceof com.bridania.master.onboarding.OnboardingActivity) startAtLanding();
        app.quiet = false;
        t("tab", () -> { act("drawer"); act("tapText:Lineup"); });
        t("lineupact", () -> open(LineupActivity.class, null));
        t("artist", () -> { app.start(ArtistDetailActivity.createArtistIntent(context(), 1)); app.settle("artist"); });
        t("performer", () -> { app.start(TourPerformerDetailActivity.createPerformerIntent(context(), 1)); app.settle("performer"); });
        t("bio", () -> { Intent i = new Intent(); i.putExtra(ArtistBioActivity.OPEN_ARTIST_REQUEST, 1L); open(ArtistBioActivity.class, i); });
        t("event", () -> { app.start(TourEventDetailActivity.createEventIntent(context(), 1, 101)); app.settle("event"); });
        t("eventtype", () -> { app.start(EventTypeListActivity.createIntent(context(), 1)); app.settle("eventtype"); });
        t("viewall", () -> { Intent i = new Intent(); i.putExtra(TourEventViewAllActivity.ARTIST_ID, 1L); open(TourEventViewAllActivity.class, i); });
        t("review", () -> { Intent i = new Intent(); i.putExtra(EventReviewActivity.EXTRA_EVENT_ID, 101L); open(EventReviewActivity.class, i); });
        t("mysched", () -> { app.start(MyScheduleActivity.createIntent(context())); app.settle("mysched"); });
        t("stage", () -> { Intent i = new Intent(); i.putExtra(StageActivity.EXTRA_STAGE_ID, 1L); open(StageActivity.class, i); });
        t("tourstage", () -> { Intent i = new Intent(); i.putExtra(TourStageDetailFragment.EXTRA_OPEN_STAGE_REQUEST, 1L); open(TourStageDetailActivity.class, i); });
        t("participants", () -> { app.start(ParticipantsActivity.createParticipantsIntent(context(), 1, null, null)); app.settle("part"); });
        t("partners", () -> { app.start(PartnersActivity.newIntent(context())); app.settle("partners"); });
    }
}
