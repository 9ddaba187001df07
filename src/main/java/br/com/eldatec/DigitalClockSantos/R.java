package br.com.eldatec.DigitalClockSantos;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg_santos=0x7f020000;
        public static final int cinco=0x7f020001;
        public static final int dobra=0x7f020002;
        public static final int dois=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int icone_santos=0x7f020005;
        public static final int nove=0x7f020006;
        public static final int oito=0x7f020007;
        public static final int quatro=0x7f020008;
        public static final int seis=0x7f020009;
        public static final int sete=0x7f02000a;
        public static final int tres=0x7f02000b;
        public static final int um=0x7f02000c;
        public static final int zero=0x7f02000d;
    }
    public static final class id {
        public static final int ImageView01=0x7f06000e;
        public static final int ImageView02=0x7f060010;
        public static final int ImageView03=0x7f06000f;
        public static final int SubTitulo=0x7f060011;
        public static final int dia=0x7f060002;
        public static final int diaDig1=0x7f06000c;
        public static final int diaDig2=0x7f06000d;
        public static final int hora=0x7f060003;
        public static final int horaDig1=0x7f06000a;
        public static final int horaDig2=0x7f06000b;
        public static final int mes=0x7f060001;
        public static final int minuto=0x7f060004;
        public static final int minutoDig1=0x7f060008;
        public static final int minutoDig2=0x7f060009;
        public static final int segundo=0x7f060005;
        public static final int segundoDig1=0x7f060006;
        public static final int segundoDig2=0x7f060007;
        public static final int widget_root=0x7f060000;
    }
    public static final class layout {
        public static final int widget_layout=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int subtitulo=0x7f050001;
    }
    public static final class xml {
        public static final int widget_info=0x7f040000;
    }
}
