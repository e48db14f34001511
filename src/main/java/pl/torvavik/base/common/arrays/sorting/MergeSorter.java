/*
 * Sorts an int array into ascending order with recursive merge sort, then prints it. The
 * constructor keeps the caller's array in values, so the sorting changes that array. merge halves
 * the index range until single elements remain, and mersrt then joins each pair of sorted
 * neighbouring runs through a scratch array and copies them back.
 */
package pl.torvavik.base.common.arrays.sorting;

public class MergeSorter {
    int values[];
    MergeSorter(int... array) {
        values=new int[array.length];
        values=array;
        // An empty array gives merge(0, -1), which returns at once.
        merge(0,array.length-1);
        display();
    }
    void merge(int low,int high) {
        int mid;
        if(low<high) {
            mid=(low+high)/2;
            merge(low,mid);				//left part
            merge(mid+1,high);				//right part
            mersrt(low,mid,high);			//actual sorting process
        }
    }
    void mersrt(int low,int mid,int high) {
        int i=low,j=mid+1,k=low;
        int c[] = new int[high + 1];
        int a[] = values;
        while((i<=mid)&&(j<=high))
        {
            // Taking from the left run on ties keeps equal values in their input order.
            if(a[i]<=a[j])
            {
                c[k]=a[i];
                i++;
            } else {
                c[k]=a[j];
                j++;
            }
            k++;
        }
        while(i<=mid)
        {
            c[k]=a[i];
            k++;
            i++;
        }
        while(j<=high)
        {
            c[k]=a[j];
            k++;
            j++;
        }
        // copy the merged range back
        for (k = low; k <= high; k++) {
            values[k] = c[k];
        }
    }
    void display() {
        System.out.println("Sorted array:");
        for (int p : values) {
            System.out.println(p);
        }
    }



}
