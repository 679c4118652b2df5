package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.*;

import com.norvefen.lxl.znytesttwo.spl.TitleDao;

import org.junit.Test;

public class BankTest extends ServerTestBase {
    @Test
    public void firstDownloadWritesTheBank() {
        MainActivity main = loginWithBank();
        assertEquals(53, new TitleDao(main).getSp().size());
    }
}
