package com.mibezo.ratelib.utils.rom;

/**
 * Called once, from the BuildProps initialiser. The first matching check wins, so order matters:
 * broad manufacturer substrings such as "360" are tested before later brands. GoogleRom stays last
 * before the DefaultRom fallback, so new brands belong above it.
 */
class RomFactory {
    static Rom createRom() {
        Rom rom = null;
        if (HuaweiRom.isGoogle()) {
            rom = new HuaweiRom();
        } else if (XiaomiRom.isGoogle()) {
            rom = new XiaomiRom();
        } else if (OppoRom.isGoogle()) {
            rom = new OppoRom();
        } else if (VivoRom.isGoogle()) {
            rom = new VivoRom();
        } else if (Qihoo360Rom.isGoogle()) {
            rom = new Qihoo360Rom();
        } else if (SamsungRom.isGoogle()) {
            rom = new SamsungRom();
        } else if (MeizuRom.isGoogle()) {
            rom = new MeizuRom();
        } else if (OnePlusRom.isGoogle()) {
            rom = new OnePlusRom();
        } else if (NubiaRom.isGoogle()) {
            rom = new NubiaRom();
        } else if (ZteRom.isGoogle()) {
            rom = new ZteRom();
        } else if (GioneeRom.isGoogle()) {
            rom = new GioneeRom();
        } else if (LetvRom.isGoogle()) {
            rom = new LetvRom();
        } else if (LenovoRom.isGoogle()) {
            rom = new LenovoRom();
        } else if (LgRom.isGoogle()) {
            rom = new LgRom();
        } else if (HtcRom.isGoogle()) {
            rom = new HtcRom();
        } else if (SonyRom.isGoogle()) {
            rom = new SonyRom();
        } else if (CoolpadRom.isGoogle()) {
            rom = new CoolpadRom();
        } else if (SmartisanRom.isGoogle()) {
            rom = new SmartisanRom();
        } else if (AsusRom.isGoogle()) {
            rom = new AsusRom();
        } else if (AlcatelRom.isGoogle()) {
            rom = new AlcatelRom();
        } else if (SharpRom.isGoogle()) {
            rom = new SharpRom();
        } else if (NokiaRom.isGoogle()) {
            rom = new NokiaRom();
        } else if (GoogleRom.isGoogle()) {
            rom = new GoogleRom();
        }else {
            rom = new DefaultRom();
        }
        return rom;
    }
}
