/*
 * Picks the Rom subclass for the running device by asking each detector in a fixed order and
 * constructing the first that matches. Because the chain stops at the first true check, order
 * settles overlaps: a manufacturer such as "zte360" passes both the 360 and ZTE checks but yields
 * Qihoo360Rom, which is tested earlier, unless an earlier detector already matched. It is called
 * from Rom's property holder after the properties are loaded, since every detector reads them.
 */
package com.mibezo.ratelib.utils.rom;

class RomFactory {
    static Rom createRom() {
        Rom rom = null;
        if (HuaweiRom.isCurrentRom()) {
            rom = new HuaweiRom();
        } else if (XiaomiRom.isCurrentRom()) {
            rom = new XiaomiRom();
        } else if (OppoRom.isCurrentRom()) {
            rom = new OppoRom();
        } else if (VivoRom.isCurrentRom()) {
            rom = new VivoRom();
        } else if (Qihoo360Rom.isCurrentRom()) {
            rom = new Qihoo360Rom();
        } else if (SamsungRom.isCurrentRom()) {
            rom = new SamsungRom();
        } else if (MeizuRom.isCurrentRom()) {
            rom = new MeizuRom();
        } else if (OnePlusRom.isCurrentRom()) {
            rom = new OnePlusRom();
        } else if (NubiaRom.isCurrentRom()) {
            rom = new NubiaRom();
        } else if (ZteRom.isCurrentRom()) {
            rom = new ZteRom();
        } else if (GioneeRom.isCurrentRom()) {
            rom = new GioneeRom();
        } else if (LetvRom.isCurrentRom()) {
            rom = new LetvRom();
        } else if (LenovoRom.isCurrentRom()) {
            rom = new LenovoRom();
        } else if (LgRom.isCurrentRom()) {
            rom = new LgRom();
        } else if (HtcRom.isCurrentRom()) {
            rom = new HtcRom();
        } else if (SonyRom.isCurrentRom()) {
            rom = new SonyRom();
        } else if (CoolpadRom.isCurrentRom()) {
            rom = new CoolpadRom();
        } else if (SmartisanRom.isCurrentRom()) {
            rom = new SmartisanRom();
        } else if (AsusRom.isCurrentRom()) {
            rom = new AsusRom();
        } else if (AlcatelRom.isCurrentRom()) {
            rom = new AlcatelRom();
        } else if (SharpRom.isCurrentRom()) {
            rom = new SharpRom();
        } else if (NokiaRom.isCurrentRom()) {
            rom = new NokiaRom();
        } else if (GoogleRom.isCurrentRom()) {
            rom = new GoogleRom();
        }else {
            rom = new DefaultRom();
        }
        return rom;
    }
}
