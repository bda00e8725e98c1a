/*
 * Callback contract that receives a memory trim level.
 */
package unnamed;

public interface MemoryTrimListener {
   void onTrimMemory(int level);
}
