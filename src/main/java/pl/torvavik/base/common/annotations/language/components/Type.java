/*
 * Holds constant sets that follow the JVM class file format. These are constant-pool tags, field
 * descriptor letters, access flag bits, and short member-kind codes. HiddenApi draws its kind,
 * type and access values from the nested Kind, Field and Access holders. Unused takes its kind
 * from Kind and defaults it to METHOD.
 */
package pl.torvavik.base.common.annotations.language.components;

/**
 * bytecode types interface
 */
public @interface Type {
    /**
     * Tag numbers match the JVM constant-pool tags; the gaps at 2, 13, 14 and 17 have no constant
     * here.
     */
    int CONSTANT_Utf8 = 1;
    int CONSTANT_Integer = 3;
    int CONSTANT_Float = 4;
    int CONSTANT_Long = 5;
    int CONSTANT_Double = 6;
    int CONSTANT_Class = 7;
    int CONSTANT_String = 8;
    int CONSTANT_Fieldref = 9;
    int CONSTANT_Methodref = 10;
    int CONSTANT_InterfaceMethodref = 11;
    int CONSTANT_NameAndType = 12;
    int CONSTANT_MethodHandle = 15;
    int CONSTANT_MethodType = 16;
    int CONSTANT_InvokeDynamic = 18;

    /**
     * Short strings naming a member kind; the constructor kind uses the JVM name "<init>".
     */
    public @interface Kind {
        public static final String FIELD = "f";
        public static final String METHOD = "m";
        public static final String PARAM = "p";

        public static final String ANNOTATION = "@";

        public static final String CONSTRUTOR = "<init>";

    }

    /**
     * Each flag is a single bit, so ACC_PUBLIC | ACC_STATIC gives 0x9.
     */
    public @interface Access {
        int ACC_PUBLIC = 0x1;
        int ACC_PRIVATE = 0x2;
        int ACC_PROTECTED = 0x4;
        int ACC_STATIC = 0x8;
    }


    /**
     * JVM descriptor letters; "[" and "L" only prefix a longer descriptor, such as "[I" for int
     * arrays.
     */
    public @interface Field {
        String ARRAY_ONE_DIM = "[";
        String CLASS = "L";
        String INTEGER = "I"; /* 32-bit integer			    */
        String LONG = "J"; /* 64-bit integer 		        */
        String FLOAT = "F"; /* 32-bit floating-point	    	*/
        String DOUBLE = "D"; /* 64-bit floating-point		*/
        String BYTE = "B"; /*  8-bit signed byte			*/
        String CHAR = "C";  /* 16-bit Unicode character 	*/
        String SHORT = "S"; /* 16-bit signed short	    	*/
        String BOOLEAN = "Z"; /* 8-bit boolean, (1/true, 0/false) */
        String VOID = "V"; /* void */
    }
}
