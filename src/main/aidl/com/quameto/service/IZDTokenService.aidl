package com.quameto.service;

import android.nfc.Tag;

interface IZDTokenService {
    String command(int cmd, int arg1, int arg2, String json);

    void tagCmd(int method, String info, String service, in Tag tag);
}
