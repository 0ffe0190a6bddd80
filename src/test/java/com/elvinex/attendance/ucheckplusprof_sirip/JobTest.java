package com.elvinex.attendance.ucheckplusprof_sirip;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** 작업 시험의 바탕: stand-in 서버를 띄우고, 시험마다 서버 데이터와 메모리 세션을 새로 한다 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void resetServerAndSession() {
        // @BeforeClass alone would miss a server that a test in this class stopped, and reset
        // needs it running.
        StubServer.start();   // 앞 시험이 서버를 내린 채 끝났을 때
        StubServer.reset();
        // This clears singletons and the session, so one test's login never carries into the next
        // test.
        AppHost.freshProcess();
    }
}
