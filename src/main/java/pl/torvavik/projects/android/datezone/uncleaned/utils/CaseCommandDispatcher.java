/*
 * Dispatches a case id to a registered command and returns that command's result. on looks the id
 * up in the map and falls back to the default command, which starts as a no-op that returns null.
 * It then runs the subclass hook executeInternal and only after that executes the command. Adding
 * an id a second time replaces its command.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.util.HashMap;
import java.util.Map;

public abstract class CaseCommandDispatcher<I, C extends CaseCommand> {
    private Map<I, C> commandsById = new HashMap<>();
    private C defaultCommand;
    private C noOpCommand;
    private class DefaultCaseCommand implements CaseCommand<Void>{
        @Override
        public Void execute() {
            return null;
        }
    }

    private C getCaseCommandByCaseId(final I caseId){
        return commandsById.containsKey(caseId) ? commandsById.get(caseId) : defaultCommand;
    }
    public CaseCommandDispatcher(){
        noOpCommand = (C) new DefaultCaseCommand();
        setDefaultCaseCommand(noOpCommand);
    }
    public void addCaseCommand(I caseId, C caseCommand){
        commandsById.put(caseId,caseCommand);
    }
    /**
     * A null argument is ignored, so a default command always stays set.
     */
    public void setDefaultCaseCommand(C defaultCommand){
        if(defaultCommand!=null){
            this.defaultCommand = defaultCommand;
        }
    }
    public <R> R on(I caseId){
        C command = getCaseCommandByCaseId(caseId);
        executeInternal();
        return (R)command.execute();
    }

    protected abstract void executeInternal();
}
