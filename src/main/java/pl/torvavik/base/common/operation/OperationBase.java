/*
 * Abstract base whose DoSomething ignores both arguments and always returns zero.
 */
package pl.torvavik.base.common.operation;

public abstract class OperationBase {

    public int DoSomething(int a,int b){
        return 0;
    }

}
